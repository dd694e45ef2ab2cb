/*
 * Models one part of a synchronisation transfer: a table id, a part number, a flag for whether the
 * previous part was valid, and a text payload. dataToString packs these into a 5-byte header
 * followed by the compressed payload and Base64-encodes the result. The string constructor
 * reverses that packing. Static helpers convert blobs to and from text, using Base64 under swingV4
 * and hex otherwise, and isValidPart checks whether a received part fits the one requested.
 */
package oblaVex.swingSynchro.swingSyncTools;

import android.util.Base64;

import com.elratix.swingmobileengine.SwingMobileApplication;

import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDataCompression;

public class SwingSynchroData {

    /**
     * 65535 is the largest value two unsigned header bytes can hold, and isLastPartNumber uses it
     * as the number of the final part.
     */
    final static public int SYNCHRO_MAX_PART_NUMBER = 65535;

    private String partData;
    private int metaTable_ID;
    private int partNumber;
    private boolean validPrev;
    private boolean validData;

    /**
     * Builds an outgoing part; it is always marked valid.
     */
    public SwingSynchroData(String partData,
                            int metaTable_ID,
                            int partNumber,
                            boolean validPrev)
    {
        this.partData = partData;
        this.metaTable_ID = metaTable_ID;
        this.partNumber = partNumber;
        this.validPrev = validPrev;
        this.validData = true;
    }

    public SwingSynchroData(String stringData)
    {
        // If decoding returns null, the part is marked invalid and every other field stays at its
        // default.
        byte[] dataBlob = SwingConvert.base64StringToData(stringData);
        if(dataBlob != null)
        {
            // A blob of 5 bytes or fewer is still marked valid, but partData stays null and the
            // numbers stay 0.
            if (dataBlob.length > 5)
            {
                int headerBytesUnsigned[] = getHeaderBytesUnsigned(dataBlob);
                // Big-endian: header bytes 1 and 44 give 1*256 + 44 = 300.
                metaTable_ID = (headerBytesUnsigned[0] << 8) + headerBytesUnsigned[1];
                partNumber = (headerBytesUnsigned[2] << 8) + headerBytesUnsigned[3];
                validPrev = (headerBytesUnsigned[4] == 1);
                // The payload is decompressed with Zlib whichever flag is set.
                partData = SwingDataCompression.Zlib.uncompressToString(dataBlob, 5, dataBlob.length - 5);
            }
            validData = true;
        }
        else
            validData = false;
    }

    private int[] getHeaderBytesUnsigned(byte[] dataBlob)
    {
        int[] headerBytesUnsigned = new int[5];
        for (int i = 0; i < 5; i++)
            headerBytesUnsigned[i] = (dataBlob[i] + 256) % 256;
        return headerBytesUnsigned;
    }

    public String dataToString()
    {
        int headerBytesUnsigned[] = new int[5];
        // Splits a 16-bit value into high and low bytes: 300 gives 1 and 44, and 65535 gives 255
        // and 255.
        headerBytesUnsigned[0] = metaTable_ID >> 8;
        headerBytesUnsigned[1] = metaTable_ID - (headerBytesUnsigned[0] << 8);
        headerBytesUnsigned[2] = partNumber >> 8;
        headerBytesUnsigned[3] = partNumber - (headerBytesUnsigned[2] << 8);
        headerBytesUnsigned[4] = validPrev ? 1 : 0;
        byte[] partDataBlob;
        // An empty payload is sent as a single 0 byte, so a blob always has at least 6 bytes.
        if (!partData.isEmpty()) {
            if (SwingMobileApplication.swingV4)
                partDataBlob = SwingDataCompression.Zlib.compress(partData);
            else
                partDataBlob = SwingDataCompression.Gzip.compress(partData);
        }
        else
        {
            partDataBlob = new byte[]{ 0 };
        }
        byte[] dataBlob = new byte[partDataBlob.length + 5];
        for (int i = 0; i < 5; i++)
            dataBlob[i] = (byte) headerBytesUnsigned[i];
        System.arraycopy(partDataBlob, 0, dataBlob, 5, partDataBlob.length);
        return Base64.encodeToString(dataBlob, Base64.NO_WRAP);
    }

    /**
     * Same big-endian id and part prefix as dataToString, but only 4 bytes with no validPrev flag.
     * The (byte) casts keep the low 8 bits, so 300 still gives {1, 44}.
     */
    public static byte[] addControlByte(byte[] compressedData, int metaTable_ID, int partNumber)
    {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (metaTable_ID >> 8);
        bytes[1] = (byte) (metaTable_ID - (bytes[0] << 8));
        bytes[2] = (byte) (partNumber >> 8);
        bytes[3] = (byte) (partNumber - (bytes[2] << 8));
        byte[] resultBytes = new byte[compressedData.length + 4];
        System.arraycopy(bytes, 0, resultBytes, 0, 4);
        System.arraycopy(compressedData, 0, resultBytes, 4, compressedData.length);
        return resultBytes;
    }

    public static byte[] getBlobFromCSVBase64(String stringData)
    {
        if (SwingMobileApplication.swingV4)
            return SwingConvert.base64StringToData(stringData);
        else
            return SwingConvert.hexaStringToData(stringData);
    }

    public static String getCSVBase64FromBlob(byte[] blobData)
    {
        String strData;
        if (SwingMobileApplication.swingV4)
            strData = SwingConvert.dataToBase64String(blobData);
        else
            strData = SwingConvert.dataToHexaString(blobData, true);
        return strData;
    }

    // Tools
    public boolean isValidPart(int metaTable_ID, int partNumber) {
        // Accepts a part from the same table that is the requested one, the one after it, or the
        // last part: a request for part 4 matches a stored 4, 5 or 65535.
        return (((this.metaTable_ID == metaTable_ID) &&
                ((this.partNumber == partNumber) ||
                        (this.partNumber == (partNumber +1)) ||
                        (isLastPartNumber(this.partNumber)))));
    }

    //Getters
    public String getPartData()
    {
        return partData;
    }

    public boolean isPartDataEmpty()
    {
        // A payload of one character counts as empty, like the single filler byte sent for an
        // empty part.
        return (partData.length() < 2);
    }

    public boolean isValid()
    {
        return validData;
    }

    public int getMetaTable_ID() {
        return metaTable_ID;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public boolean isValidPrev() {
        return validPrev;
    }

    public static boolean isLastPartNumber(int partNumber)
    {
        return (SYNCHRO_MAX_PART_NUMBER == partNumber);
    }

    public static boolean isValidPartNumber(int partNumber)
    {
        // Only the upper bound is checked; negative numbers pass.
        return (partNumber <= SYNCHRO_MAX_PART_NUMBER);
    }

}
