/*
 * Keeps account statement results (GVRKUms) in a growing list and gives callers their booking
 * lines as plain strings, string arrays or counts, addressed by a string handle and a line
 * position. addAuszug wraps each result in an inner adapter and returns the adapter's list
 * position as a decimal string. Every other public method parses that handle, fetches the adapter
 * from kaList and delegates to it. The adapter reads either the flat list of booking lines or the
 * per-day grouping of the same result. The public methods turn most failures into error codes,
 * marker strings or a shared placeholder array, usually after logging them through the interface's
 * log manager.
 */
package de.lorviza.hbci.results;

import de.lorviza.hbci.Errors;
import de.lorviza.hbci.HBCIInterface;
import de.lorviza.hbci.StringUtils;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

import org.kapott.hbci.GV_Result.GVRKUms;
import org.kapott.hbci.exceptions.HBCI_Exception;
import org.kapott.hbci.manager.HBCIUtils;

public class ManagerKUms
{
    /**
     * Field selectors accepted by get; each value from 1 to 13 picks one attribute of a booking
     * line, and any other value gives an empty string.
     */
    public static final int BETRAG = 1;
    public static final int USAGE = 2;
    public static final int USAGE_2 = 3;
    public static final int OTHER_ACCOUNT_NUM = 4;
    public static final int OTHER_ACCOUNT_BLZ = 5;
    public static final int OTHER_ACCOUNT_NAME = 6;
    public static final int OTHER_ACCOUNT_NAME2 = 7;
    public static final int BUCHUNG_DATUM = 8;
    public static final int WERTSTELLUNG_DATUM = 9;
    public static final int KUNDEN_REFERENZ = 10;
    public static final int OPERATION_BESCHREIBUNG = 11;
    public static final int SALDO_NACH_BUCHUNG = 12;
    public static final int KREDITINSTITUT_REFERENZ = 13;

    /**
     * Number of slots in the array built by the adapter's getOperation, indexes 0 to 23.
     */
    private static final int OPERATION_LENGTH = 24;
    /**
     * Returned by getOperation and getUsage on every failure; it is never filled, so all 24 slots
     * are null, and the same instance goes to every caller.
     */
    private static final String[] NO_OPERATION_ARRAY = new String[OPERATION_LENGTH];

    /**
     * Source of the log manager used by the catch blocks.
     */
    private HBCIInterface hbciInterface;
    /**
     * Holds one HBCIInterfaceKontoAuszug per added result; a result's position here is the handle
     * string returned by addAuszug, and entries are only appended, so earlier handles keep
     * pointing at the same result.
     */
    private Vector kaList;

    /**
     * Adapter around one GVRKUms that addresses booking lines by their position in getFlatData().
     */
    private class HBCIInterfaceKontoAuszug
    {
        private GVRKUms umsaetze;

        public HBCIInterfaceKontoAuszug(GVRKUms ka)
        {
            umsaetze = ka;
        }

        public int getNumberOfOperations()
        {
            // The size of the flat list bounds the line positions, 0 to size minus 1, that the
            // other adapter methods accept.
            return umsaetze.getFlatData().size();
        }

        public String getMT940Data()
        {
            // Gives the raw "content.booked" property of the result data, or null when it is
            // absent, which save2file meets as a NullPointerException.
            return umsaetze.getResultData().getProperty("content.booked");
        }

        public String getFieldOfOperation(int o, int field)
        {
            GVRKUms.UmsLine currUmsatz = umsaetze.getFlatData().get(o);

            // Stays null for a selector outside 1 to 13 and for null attributes, and becomes "" at
            // the end.
            String result = null;

            switch(field)
            {
                case BETRAG:
                    // The amount is rendered by String.valueOf on a double, so 12.5 gives "12.5"
                    // and -3 gives "-3.0".
                    result = String.valueOf(currUmsatz.value.getDoubleValue());
                    break;
                case USAGE:
                    // Only the first usage line; a booking with no usage lines gives "".
                    if(currUmsatz.usage.size()>0)
                    {
                        result = currUmsatz.usage.get(0);
                    }
                    break;
                case USAGE_2:
                    if(currUmsatz.usage.size()>1)
                    {
                        result = currUmsatz.usage.get(1);
                    }
                    break;
                case OTHER_ACCOUNT_NUM:
                    result = currUmsatz.other.number;
                    break;
                case OTHER_ACCOUNT_BLZ:
                    result = currUmsatz.other.blz;
                    break;
                case OTHER_ACCOUNT_NAME:
                    result = currUmsatz.other.name;
                    break;
                case OTHER_ACCOUNT_NAME2:
                    result = currUmsatz.other.name2;
                    break;
                case BUCHUNG_DATUM:
                    // toString on a null booking date throws NullPointerException, which the
                    // public get turns into "".
                    result = currUmsatz.bdate.toString();
                    break;
                case WERTSTELLUNG_DATUM:
                    result = currUmsatz.valuta.toString();
                    break;
                case KUNDEN_REFERENZ:
                    result = currUmsatz.customerref;
                    break;
                case OPERATION_BESCHREIBUNG:
                    result = currUmsatz.text;
                    break;
                case SALDO_NACH_BUCHUNG:
                    // Balance after this booking, rendered the same way as the amount.
                    result = String.valueOf(currUmsatz.saldo.value.getDoubleValue());
                    break;
                case KREDITINSTITUT_REFERENZ:
                    result = currUmsatz.instref;
                    break;
            }
            // Callers of this method never receive null.
            if(result!=null)return result;
            else return "";
        }

        /**
         * Scans every day group and every line in it for a line equal to currUmsatz; the last
         * matching day index wins and -1 is kept when no group holds the line. getOperation parses
         * the returned string back into an int, and each call walks all lines of all days.
         */
        private String findDayIndex(GVRKUms.UmsLine currUmsatz)
        {
            List umsatzPerDay = umsaetze.getDataPerDay();
            int res = -1;

            for(int i=0;i<umsatzPerDay.size();i++)
            {
                for(int j=0;j<((GVRKUms.BTag)umsatzPerDay.get(i)).lines.size();j++)
                {
                    if(((GVRKUms.BTag)umsatzPerDay.get(i)).lines.get(j).equals(currUmsatz))
                    {
                        res = i;
                    }
                }
            }
            return(String.valueOf(res));
        }

        /**
         * Fournit un tableau des champs de l'usage
         */
        public String[] getUsage(int o) throws HBCI_Exception
        {
            try
            {
                // One slot per usage line index from 0 to HBCIInterface.MAX_USAGE_LENGTH minus 1,
                // each converted by StringUtils.to4d from the usage list at that index.
                String[] result = new String[HBCIInterface.MAX_USAGE_LENGTH];
                GVRKUms.UmsLine currUmsatz = umsaetze.getFlatData().get(o);

                for(int i=0;i<HBCIInterface.MAX_USAGE_LENGTH;i++)
                {
                    result[i] = StringUtils.to4d(currUmsatz.usage,i);
                }
                return(result);
            }
            catch(HBCI_Exception e)
            {
                // Logged here and rethrown wrapped, so the public getUsage logs the same failure
                // again before returning NO_OPERATION_ARRAY.
                hbciInterface.getLogmanager().log(e);
                throw new HBCI_Exception(e);
            }
            catch(RuntimeException e)
            {
                hbciInterface.getLogmanager().log(e);
                throw new RuntimeException(e);
            }
        }

        public String[] getOperation(int o) throws HBCI_Exception
        {
            try
            {
                // Slots left unset stay null: 5 to 8 when the line has no counterpart account and
                // 18 to 20 when it has no balance.
                String[] result = new String[OPERATION_LENGTH];
                GVRKUms.UmsLine currUmsatz = umsaetze.getFlatData().get(o);

                // The statement number is not on the line itself; it is the counter of the day
                // group that holds the line.
                String dayIndex = findDayIndex(currUmsatz);
                String auszugsNummer = umsaetze.getDataPerDay().get(Integer.parseInt(dayIndex)).counter;

                // Slot layout: 0 gvcode, 1 text, 2 primanota, 3 and 4 the first two usage lines, 5
                // to 8 counterpart number, blz, name and name2, 9 addkey, 10 to 13 bdate and
                // valuta each passed with StringUtils.DATE and then StringUtils.TIME, 14
                // customerref, 15 to 17 amount, currency and orig_value, 18 to 20 balance value
                // and timestamp, 21 instref, 22 statement number, 23 additional.
                result[0] = StringUtils.to4d(currUmsatz.gvcode);
                result[1] = StringUtils.to4d(currUmsatz.text);
                result[2] = StringUtils.to4d(currUmsatz.primanota);
                result[3] = StringUtils.to4d(currUmsatz.usage,0);
                result[4] = StringUtils.to4d(currUmsatz.usage,1);
                if(currUmsatz.other!=null)
                {
                    result[5] = StringUtils.to4d(currUmsatz.other.number);
                    result[6] = StringUtils.to4d(currUmsatz.other.blz);
                    result[7] = StringUtils.to4d(currUmsatz.other.name);
                    result[8] = StringUtils.to4d(currUmsatz.other.name2);
                }
                result[9] = StringUtils.to4d(currUmsatz.addkey);
                result[10] = StringUtils.to4d(currUmsatz.bdate,StringUtils.DATE);
                result[11] = StringUtils.to4d(currUmsatz.bdate,StringUtils.TIME);
                result[12] = StringUtils.to4d(currUmsatz.valuta,StringUtils.DATE);
                result[13] = StringUtils.to4d(currUmsatz.valuta,StringUtils.TIME);
                result[14] = StringUtils.to4d(currUmsatz.customerref);
                result[15] = StringUtils.to4d(currUmsatz.value);
                result[16] = StringUtils.to4d(currUmsatz.value.getCurr());
                result[17] = StringUtils.to4d(currUmsatz.orig_value);
                if(currUmsatz.saldo!=null)
                {
                    result[18] = StringUtils.to4d(currUmsatz.saldo.value);
                    result[19] = StringUtils.to4d(currUmsatz.saldo.timestamp,StringUtils.DATE);
                    result[20] = StringUtils.to4d(currUmsatz.saldo.timestamp,StringUtils.TIME);
                }
                result[21] = StringUtils.to4d(currUmsatz.instref);
                result[22] = StringUtils.to4d(auszugsNummer);
                result[23] = StringUtils.to4d(currUmsatz.additional);

                // place les données additionnelles dans le champ usage_0
                if((currUmsatz.additional!=null && !currUmsatz.additional.equals("")) || currUmsatz.gvcode.equals("999"))
                {
                    // Writes gvcode and two flags about the additional data to standard output
                    // rather than to the log manager.
                    System.out.println("[hbci44d]<INF> [2008.05.26 18.50.33. 080] [main/debug]" + currUmsatz.gvcode + " " + (currUmsatz.additional!=null) + " " + (currUmsatz.additional!=null && !currUmsatz.additional.equals("")));
                    // Slot 3 then repeats slot 23, and the first usage line stays available
                    // through getUsage; for gvcode "999" this happens even when additional is
                    // empty.
                    result[3] = result[23];
                }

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

    /** Creates a new instance of ManagerKUms */
    public ManagerKUms(HBCIInterface m_hbciInterface)
    {
        // The list starts empty, so the first addAuszug returns "0".
        hbciInterface = m_hbciInterface;
        kaList = new Vector();
    }

    public String addAuszug(GVRKUms ka)
    {
        // The size before appending is the new entry's index: with two results stored, the third
        // call returns "2".
        int ret = kaList.size();
        kaList.add(new HBCIInterfaceKontoAuszug(ka));
        return(String.valueOf(ret));
    }

    public int getNumberOfOperations(String skaNummer)
    {
        // Logged before parsing, so even an invalid handle shows up in the debug log.
        HBCIUtils.log("### CRC-Debug; skaNummer: "+skaNummer,HBCIUtils.LOG_DEBUG);
        try
        {
            // A non-numeric handle throws NumberFormatException and yields ERR_INVALIDINPUTDATA
            // without logging; a handle past the end of kaList makes Vector.get throw
            // ArrayIndexOutOfBoundsException. The specific catches have to precede
            // RuntimeException.
            int kaNummer = Integer.parseInt(skaNummer);
            int ret = ((HBCIInterfaceKontoAuszug)kaList.get(kaNummer)).getNumberOfOperations();
            HBCIUtils.log("### CRC-Debug; getNumberOfOperations: "+ret,HBCIUtils.LOG_DEBUG);
            return(ret);
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            hbciInterface.getLogmanager().log(e);
            return(Errors.ERR_INDEX_OUT_OF_BOUNDS);
        }
        catch(NumberFormatException e)
        {
            return(Errors.ERR_INVALIDINPUTDATA);
        }
        catch(RuntimeException e)
        {
            hbciInterface.getLogmanager().log(e);
            return(Errors.ERR_RUNTIME_EXCEPTION);
        }

    }

    public String get(String skaNummer, int kaOperation, int field)
    {
        try
        {
            // With no NumberFormatException branch here, a non-numeric handle falls into the
            // RuntimeException branch and yields ""; a handle past the end of kaList yields the
            // marker text instead.
            int kaNummer = Integer.parseInt(skaNummer);
            return(((HBCIInterfaceKontoAuszug)kaList.get(kaNummer)).getFieldOfOperation(kaOperation,field));
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            hbciInterface.getLogmanager().log(e);
            return("ERROR: Index out of bound");
        }
        catch(RuntimeException e)
        {
            hbciInterface.getLogmanager().log(e);
            return("");
        }
    }

    public String[] getOperation(String skaNummer, int kaOperation)
    {
        try
        {
            // Exceptions from the adapter arrive wrapped; every branch logs and returns the same
            // NO_OPERATION_ARRAY.
            int kaNummer = Integer.parseInt(skaNummer);
            hbciInterface.getLogmanager().info("call to getOperation");
            return(((HBCIInterfaceKontoAuszug)kaList.get(kaNummer)).getOperation(kaOperation));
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

    public String[] getUsage(String skaNummer, int kaOperation)
    {
        try
        {
            // On success the array has HBCIInterface.MAX_USAGE_LENGTH slots, on failure the 24
            // null slots of NO_OPERATION_ARRAY.
            int kaNummer = Integer.parseInt(skaNummer);
            hbciInterface.getLogmanager().info("call to getOperation");
            return(((HBCIInterfaceKontoAuszug)kaList.get(kaNummer)).getUsage(kaOperation));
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

    public String getMT940Data(String skaNummer)
    {
        try
        {
            int kaNummer = Integer.parseInt(skaNummer);
            // Handle errors are mapped the same way as in get; a missing property comes back as
            // null.
            return(((HBCIInterfaceKontoAuszug)kaList.get(kaNummer)).getMT940Data());
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            hbciInterface.getLogmanager().log(e);
            return("ERROR: Index out of bound");
        }
        catch(RuntimeException e)
        {
            hbciInterface.getLogmanager().log(e);
            return("");
        }
    }

    /**
     * Returns Errors.OK or an error code. The file is opened, and so created or emptied, before
     * the handle is parsed or looked up.
     */
    public int save2file(String skaNummer, String fileName)
    {
        OutputStream fluxDestination = null;
        int result = Errors.OK;

        try
        {
            fluxDestination = new BufferedOutputStream(new FileOutputStream(fileName));
            // getBytes uses the platform default charset; a null text raises NullPointerException,
            // reported as ERR_RUNTIME_EXCEPTION.
            byte[] data2write = ((HBCIInterfaceKontoAuszug)kaList.get(Integer.parseInt(skaNummer))).getMT940Data().getBytes();
            fluxDestination.write(data2write);
        }
        catch(NullPointerException e)
        {
            hbciInterface.getLogmanager().log(e);
            result = Errors.ERR_RUNTIME_EXCEPTION;
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            hbciInterface.getLogmanager().log(e);
            result = Errors.ERR_INDEX_OUT_OF_BOUNDS;
        }
        catch(NumberFormatException e)
        {
            result = Errors.ERR_INVALIDINPUTDATA;
        }
        catch(FileNotFoundException e)
        {
            // FileNotFoundException has to be caught before its superclass IOException.
            hbciInterface.getLogmanager().log(e);
            result = Errors.ERR_FILE_NOT_FOUND;
        }
        catch(IOException e)
        {
            hbciInterface.getLogmanager().log(e);
            result = Errors.ERR_IO_EXCEPTION;
        }
        finally
        {
            try
            {
                if(fluxDestination!=null)
                {
                    // Closing flushes the buffer, so write errors can surface here; a failed close
                    // replaces any earlier result with ERR_IO_EXCEPTION.
                    fluxDestination.close();
                }
            }
            catch(IOException e)
            {
                hbciInterface.getLogmanager().log(e);
                result = Errors.ERR_IO_EXCEPTION;
            }
        }

        return(result);
    }
}
