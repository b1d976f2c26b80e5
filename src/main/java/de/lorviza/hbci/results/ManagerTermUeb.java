/*
 * Collects GVRTermUebList results in a growing list and gives callers their entries as counts and
 * string arrays, addressed by a handle string and an entry position. addTermUebList wraps each
 * result in an inner adapter and returns its list position as a decimal string. The public getters
 * parse that handle, fetch the adapter from tulList and delegate to it. They turn failures into
 * error codes or a shared placeholder array, usually after logging them.
 */
package de.lorviza.hbci.results;

import de.lorviza.hbci.Errors;
import de.lorviza.hbci.HBCIInterface;
import de.lorviza.hbci.StringUtils;

import java.util.Vector;

import org.kapott.hbci.GV_Result.GVRTermUebList;
import org.kapott.hbci.exceptions.HBCI_Exception;

public class ManagerTermUeb
{
    /**
     * Slots in a getOperation result, 0 to 10; getUsage uses one fewer.
     */
    private static final int OPERATION_LENGTH = 11;
    /**
     * Failure value of both getOperation and getUsage: eleven null slots in one instance shared by
     * all callers.
     */
    private static final String[] NO_OPERATION_ARRAY = new String[OPERATION_LENGTH];

    private HBCIInterface hbciInterface;
    /**
     * One adapter per added result; positions are handles, and entries are only appended.
     */
    private Vector tulList;

    private class HBCIInterfaceTermUebList
    {
        private GVRTermUebList termueblist;

        public HBCIInterfaceTermUebList(GVRTermUebList tul)
        {
            termueblist = tul;
        }

        public int getNumberOfOperations()
        {
            // The entries array length bounds the positions, 0 to length minus 1, that
            // getOperation and getUsage accept.
            return (termueblist.getEntries().length);
        }

        public String[] getUsage(int o) throws HBCI_Exception
        {
            try
            {
                String[] result = new String[OPERATION_LENGTH - 1];
                GVRTermUebList.Entry currTermUeb = termueblist.getEntries()[o];

                for (int i = 0; i < result.length; i++)
                {
                    result[i] = StringUtils.to4d(currTermUeb.usage, i);
                }

                return (result);
            }
            catch (HBCI_Exception e)
            {
                hbciInterface.getLogmanager().log(e);
                // Logged here and rethrown wrapped, so the public getUsage logs the same failure
                // again.
                throw new HBCI_Exception(e);
            }
            catch (RuntimeException e)
            {
                hbciInterface.getLogmanager().log(e);
                throw new RuntimeException(e);
            }
        }

        public String[] getOperation(int o) throws HBCI_Exception
        {
            try
            {
                String[] result = new String[OPERATION_LENGTH];

                // Prefilled so that the slots for an absent my or other account are "" rather than
                // null.
                for (int i = 0; i < result.length; i++)
                {
                    result[i] = "";
                }

                GVRTermUebList.Entry currTermUeb = termueblist.getEntries()[o];

                // Layout: 0 date, 1 and 2 my.blz and my.number, 3 orderid, 4 and 5 other.blz and
                // other.number, 6 and 7 the first two usage lines, 8 value, 9 and 10 other.name
                // and other.name2.
                result[0] = StringUtils.to4d(currTermUeb.date);

                if (currTermUeb.my != null)
                {
                    result[1] = StringUtils.to4d(currTermUeb.my.blz);
                    result[2] = StringUtils.to4d(currTermUeb.my.number);
                }

                result[3] = StringUtils.to4d(currTermUeb.orderid);

                if (currTermUeb.other != null)
                {
                    result[4] = StringUtils.to4d(currTermUeb.other.blz);
                    result[5] = StringUtils.to4d(currTermUeb.other.number);
                }

                result[6] = StringUtils.to4d(currTermUeb.usage, 0);
                result[7] = StringUtils.to4d(currTermUeb.usage, 1);

                result[8] = StringUtils.to4d(currTermUeb.value);
                if (currTermUeb.other != null)
                {
                    result[9] = StringUtils.to4d(currTermUeb.other.name);
                    result[10] = StringUtils.to4d(currTermUeb.other.name2);
                }

                return (result);
            }
            catch (HBCI_Exception e)
            {
                hbciInterface.getLogmanager().log(e);
                // Logged here and rethrown wrapped; the public getOperation logs again and returns
                // NO_OPERATION_ARRAY.
                throw new HBCI_Exception(e);
            }
            catch (RuntimeException e)
            {
                hbciInterface.getLogmanager().log(e);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Creates a new instance of ManagerTermUeb
     */
    public ManagerTermUeb(HBCIInterface m_hbciInterface)
    {
        hbciInterface = m_hbciInterface;
        tulList = new Vector();
    }

    public String addTermUebList(GVRTermUebList tul)
    {
        // The size before appending is the new handle: the first call returns "0", the second "1".
        int ret = tulList.size();
        tulList.add(new HBCIInterfaceTermUebList(tul));
        return (new StringBuilder().append(ret).toString());
    }

    public int getNumberOfOperations(String stulNummer)
    {
        try
        {
            // A non-numeric handle yields ERR_INVALIDINPUTDATA without logging; a handle past the
            // end of tulList makes Vector.get throw ArrayIndexOutOfBoundsException and yields
            // ERR_INDEX_OUT_OF_BOUNDS.
            int tulNummer = Integer.parseInt(stulNummer);
            return (((HBCIInterfaceTermUebList) tulList.get(tulNummer)).getNumberOfOperations());
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            hbciInterface.getLogmanager().log(e);
            return (Errors.ERR_INDEX_OUT_OF_BOUNDS);
        }
        catch (NumberFormatException e)
        {
            return (Errors.ERR_INVALIDINPUTDATA);
        }
        catch (RuntimeException e)
        {
            hbciInterface.getLogmanager().log(e);
            return (Errors.ERR_RUNTIME_EXCEPTION);
        }
    }

    public String[] getOperation(String stulNummer, int tulOperation)
    {
        try
        {
            // With no NumberFormatException branch, a non-numeric handle ends in the
            // RuntimeException branch; every branch returns NO_OPERATION_ARRAY.
            int tulNummer = Integer.parseInt(stulNummer);

            return (((HBCIInterfaceTermUebList) tulList.get(tulNummer)).getOperation(tulOperation));
        }
        catch (HBCI_Exception e)
        {
            hbciInterface.getLogmanager().log(e);
            return (NO_OPERATION_ARRAY);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            hbciInterface.getLogmanager().log(e);
            return (NO_OPERATION_ARRAY);
        }
        catch (RuntimeException e)
        {
            hbciInterface.getLogmanager().log(e);
            return (NO_OPERATION_ARRAY);
        }
    }

    public String[] getUsage(String stulNummer, int tulOperation)
    {
        try
        {
            int tulNummer = Integer.parseInt(stulNummer);
            hbciInterface.getLogmanager().info("call to getUsage");
            // On success ten slots come back, on failure the eleven null slots of
            // NO_OPERATION_ARRAY.
            return (((HBCIInterfaceTermUebList) tulList.get(tulNummer)).getUsage(tulOperation));
        }
        catch (HBCI_Exception e)
        {
            hbciInterface.getLogmanager().log(e);
            return (NO_OPERATION_ARRAY);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            hbciInterface.getLogmanager().log(e);
            return (NO_OPERATION_ARRAY);
        }
        catch (RuntimeException e)
        {
            hbciInterface.getLogmanager().log(e);
            return (NO_OPERATION_ARRAY);
        }
    }

}
