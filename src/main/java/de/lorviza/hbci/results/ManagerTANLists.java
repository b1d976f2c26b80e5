/*
 * Wraps a single GVRTANList result and gives callers its TAN lists, and the TANs inside each list,
 * as counts and string arrays addressed by decimal index strings. The constructor stores the
 * result in an inner adapter, and each public method parses its index arguments, delegates to that
 * adapter and turns failures into error codes or a shared placeholder array after logging them.
 * Valid ranges for getTANList and getTAN come from getNumberOfTANLists and getNumberOfTAN.
 */
package de.lorviza.hbci.results;

import de.lorviza.hbci.Errors;
import de.lorviza.hbci.HBCIInterface;
import de.lorviza.hbci.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.kapott.hbci.GV_Result.GVRTANList;
import org.kapott.hbci.exceptions.HBCI_Exception;

public class ManagerTANLists
{
    /**
     * Slots in a getTANList result: 0 date, 1 list number, 2 status.
     */
    private static final int TANLIST_LENGTH = 3;
    /**
     * Slots in a getTAN result: 0 tan, 1 timestamp, 2 usagetxt.
     */
    private static final int TAN_LENGTH = 3;
    /**
     * Failure value of both getTANList and getTAN; it is never filled, so it holds three nulls,
     * and one instance is shared by all callers.
     */
    private static final String[] NO_OPERATION_ARRAY = new String[TANLIST_LENGTH];

    private HBCIInterface hbciInterface;
    /**
     * Set once in the constructor; nothing here replaces the result or adds another.
     */
    private HBCIInterfaceTANLists tanlists;

    private class HBCIInterfaceTANLists
    {
        private GVRTANList tanlists;

        public HBCIInterfaceTANLists(GVRTANList tanlists)
        {
            this.tanlists = tanlists;
        }

        public int getNumberOfTANLists()
        {
            return(tanlists.getTANLists().length);
        }

        public String[] getTANList(int index) throws HBCI_Exception
        {
            try
            {
                String[] result = new String[TANLIST_LENGTH];

                // Prefilled with "", so a missing date or number leaves "" rather than null.
                for(int i=0;i<result.length;i++)result[i] = "";

                GVRTANList.TANList currTANList = tanlists.getTANLists()[index];

                // A new formatter per call means none is shared between calls; the output is a
                // two-digit day, a two-digit month and a four-digit year separated by dots.
                DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                dateFormat.setLenient(false);
                if(currTANList.date!=null)
                {
                    result[0] = dateFormat.format(currTANList.date);
                }
                // An empty number is treated like a missing one and leaves "".
                if(currTANList.number!=null && currTANList.number.length()>0)
                {
                    result[1] = String.valueOf(currTANList.number);
                }
                result[2] = String.valueOf(currTANList.status);

                return(result);
            }
            catch(HBCI_Exception e)
            {
                // Logged here and rethrown wrapped, so an out-of-range index reaches getTANList as
                // a plain RuntimeException and is logged a second time.
                hbciInterface.getLogmanager().log(e);
                throw new HBCI_Exception(e);
            }
            catch(RuntimeException e)
            {
                hbciInterface.getLogmanager().log(e);
                throw new RuntimeException(e);
            }
        }

        public int getNumberOfTAN(int index_list)
        {
            // There is no catch here: a bad list index throws ArrayIndexOutOfBoundsException
            // straight up to getNumberOfTAN, which maps it to ERR_INDEX_OUT_OF_BOUNDS.
            return(tanlists.getTANLists()[index_list].getTANInfos().length);
        }

        public String[] getTAN(int index_list, int index_tan)
        {
            try
            {
                String[] result = new String[TAN_LENGTH];
                for(int i=0;i<result.length;i++)result[i] = "";

                GVRTANList.TANList currTANList = tanlists.getTANLists()[index_list];
                // Both indexes are used directly as array indexes, so either one out of range
                // throws here.
                GVRTANList.TANInfo currTAN = currTANList.getTANInfos()[index_tan];

                result[0] = StringUtils.to4d(currTAN.tan);
                result[1] = StringUtils.to4d(currTAN.timestamp);
                result[2] = StringUtils.to4d(currTAN.usagetxt);

                return(result);
            }
            catch(HBCI_Exception e)
            {
                hbciInterface.getLogmanager().log(e);
                throw new HBCI_Exception(e);
            }
            catch(RuntimeException e)
            {
                hbciInterface.getLogmanager().log(e);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Creates a new instance of ManagerTANLists
     */
    public ManagerTANLists(HBCIInterface m_hbciInterface, GVRTANList gvrTANList)
    {
        hbciInterface = m_hbciInterface;
        // The adapter is built from gvrTANList as given.
        tanlists = new HBCIInterfaceTANLists(gvrTANList);
    }

    /**
     * @param listIndex the index of the list of TAN
     * @return an array filled with attributes of this list of TAN
     */
    public String[] getTANList(String listIndex)
    {
        try
        {
            // A non-numeric index has no branch of its own and ends in the RuntimeException
            // branch; every branch returns NO_OPERATION_ARRAY.
            int index_list = Integer.parseInt(listIndex);
            return(tanlists.getTANList(index_list));
        }
        catch(HBCI_Exception e)
        {
            hbciInterface.getLogmanager().log(e);
            return(NO_OPERATION_ARRAY);
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            hbciInterface.getLogmanager().log(e);
            return(NO_OPERATION_ARRAY);
        }
        catch(RuntimeException e)
        {
            hbciInterface.getLogmanager().log(e);
            return(NO_OPERATION_ARRAY);
        }
    }

    /**
     * @return the number of TAN lists
     */
    public int getNumberOfTANLists()
    {
        try
        {
            // Only a failure inside getTANLists() can reach the catch blocks.
            return(tanlists.getNumberOfTANLists());
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            hbciInterface.getLogmanager().log(e);
            return(Errors.ERR_INDEX_OUT_OF_BOUNDS);
        }
        catch(RuntimeException e)
        {
            hbciInterface.getLogmanager().log(e);
            return(Errors.ERR_RUNTIME_EXCEPTION);
        }
    }

    /**
     * @param listIndex the index of the list of TAN
     * @return the number of TAN in the list
     */
    public int getNumberOfTAN(String listIndex)
    {
        try
        {
            // A non-numeric index gives ERR_RUNTIME_EXCEPTION, unlike the other managers'
            // ERR_INVALIDINPUTDATA; an index outside the lists gives ERR_INDEX_OUT_OF_BOUNDS.
            int index_list = Integer.parseInt(listIndex);
            return(tanlists.getNumberOfTAN(index_list));
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            hbciInterface.getLogmanager().log(e);
            return(Errors.ERR_INDEX_OUT_OF_BOUNDS);
        }
        catch(RuntimeException e)
        {
            hbciInterface.getLogmanager().log(e);
            return(Errors.ERR_RUNTIME_EXCEPTION);
        }
    }

    /**
     * @param listIndex the index of the list of TAN
     * @param tanIndex the index of a TAN in the list
     * @return an array filled with attributes of this TAN
     */
    public String[] getTAN(String listIndex, String tanIndex)
    {
        try
        {
            // Both indexes are parsed before any lookup, so either one being non-numeric ends in
            // NO_OPERATION_ARRAY.
            int index_list = Integer.parseInt(listIndex);
            int index_tan = Integer.parseInt(tanIndex);
            return(tanlists.getTAN(index_list, index_tan));
        }
        catch(HBCI_Exception e)
        {
            hbciInterface.getLogmanager().log(e);
            return(NO_OPERATION_ARRAY);
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            hbciInterface.getLogmanager().log(e);
            return(NO_OPERATION_ARRAY);
        }
        catch(RuntimeException e)
        {
            hbciInterface.getLogmanager().log(e);
            return(NO_OPERATION_ARRAY);
        }
    }

}
