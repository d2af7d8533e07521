/*
 * Builds framed messages for a fixed exchange with a peer over a reader/writer pair, sends them,
 * and checks the replies. The exchange runs in this order: protocol announce, password, send-file
 * command, block-by-block file transfer, then an end-of-transfer frame. CreatePacketEncoding wraps
 * each payload in an STX header and a footer that holds a CRC-16 and a length. TcpQueue2 picks the
 * frame for params.iState, writes it, reads the reply and runs the check for that step.
 * LoopAroundTcpMsg2 repeats this up to three times until a check passes. One dmsParams object
 * carries the streams, step, result flags and file cursor through every call, which mutate it and
 * return it.
 */
package com.fenvefen.android.routebuilder.DMS;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

/**
 * Every member is static. The only mutable static field is MacAddress, so all per-connection state
 * lives in dmsParams.
 */
public class DMSClass
{
    /**
     * Names for the same steps as the int STATE_ constants. TcpQueue2 switches on the int values
     * stored in dmsParams.iState.
     */
    public enum ConnectionStep {
        STATE_SEND_PROTOCOL,
        STATE_SEND_PASSWORD,
        STATE_SEND_FILE,
    };
    public enum FileStep {
        STATE_SEND_FILE,
        STATE_FILE_TRANSFER,
        STATE_FILE_TRANSFER_END,
    };

    //States of the transfer sequence
    public static final int STATE_SEND_PROTOCOL = 1;
    public static final int STATE_SEND_PASSWORD = 2;
    public static final int STATE_SEND_FILE = 3;
    public static final int STATE_FILE_TRANSFER = 4;
    public static final int STATE_FILE_TRANSFER_END = 5;

    /**
     * Shared by TcpQueue2, CreateSNDFileMsgV2, CreateFullFileTransferMsgV2 and the reply checks,
     * which read it, update it and pass the same object back up to LoopAroundTcpMsg2.
     */
    public static class dmsParams
    {
        public int iState;
        public BufferedReader in;
        public DataOutputStream out;
        /**
         * Set to true once a reply check passes. LoopAroundTcpMsg2 stops retrying on true, and it
         * does not start at all if the flag is already true on entry.
         */
        public boolean bRetVal;
        /**
         * Only CheckForACKorErrorCode sets these two fields. An error reply sets bRetVal true as
         * well, so callers must look at bError to tell an error from success.
         */
        public boolean bError;
        public String sErrorDesc;
        /**
         * The frame most recently built for iState. When it is null, TcpQueue2 writes nothing.
         */
        public byte[] frame;
        public File externalFilesDir;
        public String sFileName;
        /**
         * Byte offset in the file where the next block starts. It is 0 at the start and again
         * after the last block has been built.
         */
        public int CurFilePointer;
        public int iTransferMaxBytes;
        /**
         * Only the low 8 bits reach the wire. Nothing in this class changes the value.
         */
        public int BlockSeqNum;
        public String sFormattedFileName;

        /**
         * Sets only the step and the streams. The file fields stay null or 0, so they must be
         * filled in before the send-file and transfer steps. Starting with bRetVal false lets the
         * first LoopAroundTcpMsg2 call run.
         */
        public dmsParams (int State, BufferedReader In, DataOutputStream Out)
        {
            iState = State;
            in = In;
            out = Out;
            bRetVal = false;
            bError= false;
            sErrorDesc = "";
        }

    }
    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Writes two uppercase hex digits per byte, so {0x0A, 0xFF} becomes "0AFF". An empty array
     * gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // The mask stops sign extension. Byte -1 would otherwise give v = -1 and a negative
            // table index; with the mask it gives 255, which maps to "FF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    private static byte[] MacAddress = new byte[6];

    /**
     * Replaces the six-byte array with the string's bytes in the platform charset, so the length
     * follows the string rather than staying at 6. Always returns true.
     */
    public static boolean SetMacAddress (String sMacAddress)
    {
        MacAddress = sMacAddress.getBytes();
        return true;
    }

    //Header variables
    public final static int STX = 2;
    /**
     * Three-byte frame header: STX, packet number 0, and the message type. The type lands at
     * offset 2, which is where every reply check reads data[2].
     */
    private static byte[] CreateHeader (byte Value)
    {
        final byte[] header = { STX, FIRST_PACKET, Value};

        return header;
    }

    public final static int FIRST_PACKET = 0;

    //Footer variables
    public final static int ETX = 3;
    public static final int START_CHECKSUM = 0;
    public static final int ETB = 23;
    public static final int START_LENGTH = 48;

    /**
     * Six-byte footer: ETX, CRC low, CRC high, length low, length high, ETB. CreatePacketEncoding
     * overwrites bytes 1 to 4, so the initial START_LENGTH at index 3 never reaches the wire.
     */
    private static byte[] CreateFooter ()
    {
        final byte[] footer = { ETX, START_CHECKSUM , START_CHECKSUM ,
                START_LENGTH, 0, ETB  };

        return footer;
    }

    /**
     * Fixed comma-delimited password command ending in a comma. TcpQueue2 sends it as an ASCII_MSG
     * frame. A new array is returned on each call.
     */
    public static byte[] CreatePWDMsg()
    {
        final byte[] header = { 'C', ',', 'P', 'W', 'D', ',', '1', '2', '3', '4', '5', '6', '7', '8', ','  };

        return header;
    }

    /**
     * Command layout by offset: "C,SND FILE," at 0–10, handle at 11–12, time at 14–21, size at
     * 23–30, flags at 32–33, then the file name and a trailing comma. The fields are filled with
     * ASCII '0' (48). Returns null if the file does not exist.
     */
    public static byte[] CreateSNDFileMsg(File externalFilesDir, String sFileName)
    {
        final byte FILE_HANDLE = 48;
        final byte TIME = 48;
        final byte FILE_SIZE = 48;
        final byte FLAGS = 48;


        File f = new File(externalFilesDir, sFileName);
        if (f.exists())
        {

            FileInfo fileInfo = new FileInfo();
            fileInfo.sFileName = sFileName;
            fileInfo.lFileLen = f.length();
            Date d = new Date (f.lastModified());
            fileInfo.epoch = d.getTime();
            byte[] FILE_NAME = fileInfo.getBytFileName();
            byte[] FileLen = fileInfo.getlFileLenBytes();

            final byte[] temp = { 'C', ',', 'S','N','D', ' ','F','I','L','E',',',FILE_HANDLE,START_LENGTH,',',TIME,START_LENGTH,START_LENGTH,START_LENGTH,START_LENGTH,START_LENGTH,START_LENGTH,START_LENGTH,',',FILE_SIZE,START_LENGTH,START_LENGTH,START_LENGTH,START_LENGTH,START_LENGTH,START_LENGTH,START_LENGTH,',',FLAGS,START_LENGTH };

            // The extra byte holds the comma that ends the name field.
            byte[] header = new byte[temp.length + FILE_NAME.length + 1];
            System.arraycopy( temp, 0, header, 0, temp.length );
            System.arraycopy(FILE_NAME, 0, header, temp.length, FILE_NAME.length);
            header[header.length - 1] = (byte)0x2C;

            //File size field starts at offset 23
            System.arraycopy(FileLen, 0, header, 23, FileLen.length);

            return header;
        }
        else
            return null;
    }

    /**
     * Same layout as CreateSNDFileMsg, with two differences: FileInfo is built from
     * sFormattedFileName, and temp adds a comma at offset 34, so the name sits between two commas.
     */
    public static byte[] CreateSNDFileMsgV2(dmsParams params)
    {
        final byte FILE_HANDLE = 48;
        final byte TIME = 48;
        final byte FILE_SIZE = 48;
        final byte FLAGS = 48;


        // Returns null when the file is missing. TcpQueue2 then builds no frame for
        // STATE_SEND_FILE.
        File f = new File(params.externalFilesDir, params.sFileName);
        if (f.exists())
        {

            FileInfo fileInfo = new FileInfo(params.sFormattedFileName);
            fileInfo.sFileName = params.sFileName;
            fileInfo.lFileLen = f.length();
            Date d = new Date (f.lastModified());
            fileInfo.epoch = d.getTime();
            byte[] FILE_NAME = fileInfo.getBytFileName();
            byte[] FileLen = fileInfo.getlFileLenBytes();

            final byte[] temp = { 'C', ',', 'S','N','D', ' ','F','I','L','E',',',FILE_HANDLE,START_LENGTH,',',TIME,START_LENGTH,START_LENGTH,START_LENGTH,START_LENGTH,START_LENGTH,START_LENGTH,START_LENGTH,',',FILE_SIZE,START_LENGTH,START_LENGTH,START_LENGTH,START_LENGTH,START_LENGTH,START_LENGTH,START_LENGTH,',',FLAGS,START_LENGTH,(byte)0x2C };

            byte[] header = new byte[temp.length + FILE_NAME.length + 1];
            System.arraycopy( temp, 0, header, 0, temp.length );
            System.arraycopy(FILE_NAME, 0, header, temp.length, FILE_NAME.length);
            header[header.length - 1] = (byte)0x2C;

            //File size field starts at offset 23
            System.arraycopy(FileLen, 0, header, 23, FileLen.length);

            return header;
        }
        else
            return null;
    }

    /**
     * Nine-byte transfer header: 'T', net id, two zeros, sequence 0, two zeros, then the length
     * low byte first. Only the low 16 bits of FileLen are kept. TcpQueue2 sends
     * CreateFileTransferMsg(0) to mark the end of the transfer.
     */
    public static byte[] CreateFileTransferMsg(int FileLen)
    {
        final byte BLOCK_SEQ_NUM = 0;
        final byte NET_ID = 0;
        byte[] bytFileLen = new byte[2];

        //You have 16 bit FileLen. Place the top 8 bits of FileLen into bytFileLen[1]
        bytFileLen[1] = (byte)((FileLen & 0xFF00)>>8);
        // Example: 600 = 0x0258 gives bytFileLen[0] = 0x58 and bytFileLen[1] = 0x02.
        bytFileLen[0] = (byte)(FileLen & 0x00FF);

        final byte[] temp = { TEXT_MSG, NET_ID, 0, 0, BLOCK_SEQ_NUM,
                                    0, 0, bytFileLen[0], bytFileLen[1]};

        return temp;
    }

    /**
     * Eight-byte header for a block: 'T', net id, three zeros, then the sequence number at offset
     * 5 and the block length low byte first at offsets 6 and 7. This is one byte shorter than the
     * CreateFileTransferMsg layout.
     */
    public static byte[] CreateFileTransferHeader(int FileLen, int BlockSeqNum)
    {
        final byte NET_ID = 0;
        byte[] bytFileLen = new byte[2];

        //You have 16 bit FileLen. Place the top 8 bits of FileLen into bytFileLen[1]
        bytFileLen[1] = (byte)((FileLen & 0xFF00)>>8);
        bytFileLen[0] = (byte)(FileLen & 0x00FF);

        // The cast keeps only the low 8 bits of the sequence number, so 300 (0x12C) is sent as 44
        // (0x2C).
        final byte[] temp = { TEXT_MSG, NET_ID, 0, 0, 0,
                (byte)BlockSeqNum, bytFileLen[0], bytFileLen[1]};

        return temp;
    }

    /**
     * Builds one binary frame with the next block of the file from CurFilePointer. The block is
     * iTransferMaxBytes bytes, or the rest of the file if that is shorter. A 600-byte file with a
     * 1024 limit goes in one 600-byte block; a 2500-byte file with a 1000 limit goes in blocks of
     * 1000, 1000 and 500. CurFilePointer resets to 0 after the last block.
     */
    private static dmsParams CreateFullFileTransferMsgV2(dmsParams params) throws IOException
    {
        File f = new File(params.externalFilesDir, params.sFileName);
        if (f.exists())
        {
            int iMaxFileSize = params.iTransferMaxBytes;
            // The length is cast to int, and the block length is later cut to 16 bits in
            // CreateFileTransferHeader.
            int iFileLen = (int) f.length();
            if (params.CurFilePointer + iMaxFileSize > iFileLen)
            {
                // Clamps the last block to the bytes that remain: a pointer of 2000 in a 2500-byte
                // file gives 500.
                iMaxFileSize = iFileLen - params.CurFilePointer;
            }
            byte[] filebuffer = new byte[ iMaxFileSize];

            FileInputStream fis = new FileInputStream(f);
            BufferedInputStream bis = new BufferedInputStream(fis);

            // The skip is done on the raw stream before the buffered stream reads anything, so the
            // read starts at CurFilePointer.
            fis.skip(params.CurFilePointer);
            // A single read may return fewer bytes than asked for. The frame still carries
            // iMaxFileSize bytes, and any bytes not read stay zero.
            int iByteRead = bis.read(filebuffer, 0, iMaxFileSize);
            bis.close();

            // CurFilePointer returns to 0 when this block reached the end of the file; otherwise it
            // moves on by the block size.
            if (iByteRead == iFileLen)
            {
                params.CurFilePointer = 0;
            }
            else if (params.CurFilePointer + iMaxFileSize >= iFileLen)
            {
                params.CurFilePointer = 0;
            }
            else
            {
                // With 2500 bytes and a 1000 limit, the pointer goes 0, then 1000, then 2000. The
                // third call clamps the block to 500 and, since 2000 + 500 >= 2500, resets the
                // pointer to 0.
                params.CurFilePointer = params.CurFilePointer + iMaxFileSize;
            }

            // For a 1000-byte block, msg is 8 + 1000 bytes. The footer length field is then 1012,
            // and the full frame is 3 + 1008 + 6 = 1017 bytes.
            final byte[] bytTransMsg = DMSClass.CreateFileTransferHeader(iMaxFileSize, params.BlockSeqNum);
            byte[] buffer = new byte[bytTransMsg.length + iMaxFileSize];
            System.arraycopy(bytTransMsg, 0, buffer, 0, bytTransMsg.length);
            System.arraycopy(filebuffer, 0, buffer, bytTransMsg.length, iMaxFileSize);

            params.frame = CreatePacketEncoding(buffer, BINARY_MSG);
            return params;
        }
        else
        {
            // With no file, frame is null and TcpQueue2 sends nothing.
            params.frame = null;
            return params;
        }
    }

    /**
     * Sends the whole file in one frame with the nine-byte header, whose length field keeps only
     * the low 16 bits of the file size. Returns null if the file is missing.
     */
    private static byte[] CreateFileTransferMsg2(File externalFilesDir, String sFileName) throws IOException
    {
        File f = new File(externalFilesDir, sFileName);
        if (f.exists())
        {
            // The buffer is sized to the whole file, and one read fills as much of it as that read
            // returns.
            byte[] filebuffer = new byte[ (int) f.length()];

            FileInputStream fis = new FileInputStream(f);
            BufferedInputStream bis = new BufferedInputStream(fis);
            bis.read(filebuffer, 0, filebuffer.length);
            bis.close();


            final byte[] bytTransMsg = DMSClass.CreateFileTransferMsg(filebuffer.length);
            byte[] buffer = new byte[bytTransMsg.length + filebuffer.length];
            System.arraycopy(bytTransMsg, 0, buffer, 0, bytTransMsg.length);
            System.arraycopy(filebuffer, 0, buffer, bytTransMsg.length, filebuffer.length);

            return CreatePacketEncoding(buffer, BINARY_MSG);
        }
        else
            return null;
    }

    /**
     * Message type placed in the header of the protocol frame. Its reply is checked by
     * CheckForProtocolReply.
     */
    public final static byte PROTOCOL_MSG = 'P';
    public final static int DEVICE_TYPE = '1';
    /**
     * 0x30 is ASCII '0', so these fields go out as the character zero.
     */
    public final static int DEVICE_VER = 0x30;
    public final static int PRO_VERSION = 0x30;
    public final static int SOFTWARE__VER = 0x30;
    public final static int SOFTWARE_BUILD_VER = 0x30;
    public final static int PRO_FLAGS = 0x30;
    public final static int PROTOCOL_MSG_VER = 0x30;
    public final static int OS_VERSION = 0x30;
    public final static int CONFIG_CHECKSUM = 0x30;
    /**
     * Builds the payload from the int constants, which fit in a byte, plus fixed ASCII text.
     */
    private static byte[] CreateProtocolMsgV2()
    {
        final byte[] temp =  { DEVICE_TYPE, DEVICE_VER, DEVICE_VER, DEVICE_VER, DEVICE_VER,DEVICE_VER,DEVICE_VER
                , '1',PRO_VERSION,PRO_VERSION,PRO_VERSION
                , '2',PRO_FLAGS,PRO_FLAGS,PRO_FLAGS,PRO_FLAGS
                , 'f','f','f','f'
                , 'B','3','E','2','E','4','5','E','-','4','B','3','5','-','4','C','D','A','-','8','F','8','5','-'
                , 'B','3','2','C','C','B','7','7','5','7','6','D'
                };

        return temp;
    }

    /**
     * The protocol payload TcpQueue2 sends. It is nine four-character ASCII digit fields, then
     * "ffff", then a fixed identifier string, all copied as literal characters.
     */
    private static byte[] CreateProtocolMsgV3()
    {
        final byte[] temp =  { '0','0','0','0', '1','0','0','1', '0','0','0','1', '0','0','0','1'
                , '0','0','0','2', '0','0','0','1', '0','0','0','0', '0','0','0','0', '0','0','0','0'
                , 'f','f','f','f'
                , 'B','3','E','2','E','4','5','E','-','4','B','3','5','-','4','C','D','A','-','8','F','8','5','-'
                , 'B','3','2','C','C','B','7','7','5','7','6','D'
                };

        return temp;
    }

    /**
     * Frame layout: the 3-byte header, msg, then the 6-byte footer, for a total of msg.length + 9
     * bytes. The header type byte tells the peer how to read msg.
     */
    private static byte[] CreatePacketEncoding(byte[] msg, byte MsgType)
    {
        final byte[] bytAryHeader = DMSClass.CreateHeader(MsgType);
        final byte[] bytAryFooter = DMSClass.CreateFooter();

        byte[] bytAry = new byte[msg.length + bytAryHeader.length + bytAryFooter.length];

        // The CRC covers the header, msg and a trailing ETX. It does not cover the CRC bytes, the
        // length bytes or ETB.
        final byte[] bytAryForCrc = new byte[bytAryHeader.length + msg.length + 1];
        System.arraycopy( bytAryHeader, 0, bytAryForCrc, 0, bytAryHeader.length );
        // 3 is the header length, so msg follows the header directly.
        System.arraycopy( msg, 0, bytAryForCrc, 3, msg.length );
        bytAryForCrc[bytAryForCrc.length  - 1] = ETX;

        //Calculate CRC
        int iCRC = CRC16CCITT(bytAryForCrc);

        // The CRC is stored low byte first at footer[1], to match the length field's byte order.
        bytAryFooter[2] = (byte)((iCRC & 0xFF00)>>8);
        bytAryFooter[1] = (byte)(iCRC & 0x00FF);

        // The length counts the type byte, msg and two CRC bytes: msg.length + 4. The 15-byte
        // password command gives 19 (0x13, 0x00) in a 24-byte frame.
        int iMsgLength = bytAryHeader.length - 1 + msg.length + 2;
        bytAryFooter[4] = (byte)((iMsgLength & 0xFF00)>>8);
        bytAryFooter[3] = (byte)(iMsgLength & 0x00FF);

        System.arraycopy( bytAryHeader, 0, bytAry, 0, bytAryHeader.length );
        System.arraycopy( msg, 0, bytAry, bytAryHeader.length, msg.length );
        System.arraycopy( bytAryFooter, 0, bytAry, bytAryHeader.length + msg.length, bytAryFooter.length );

        return bytAry;
    }

    /**
     * Passes only when STX, ETX and ETB all appear somewhere in the first count chars, and the 13
     * chars from offset 2 read "AC,PWD REP,G,".
     */
    private static boolean CheckForPWDReply(char[] data, int count)
    {
        boolean bRetVal = false;
        char bStx = STX;
        char bEtx = ETX;
        char bEtb = ETB;
        Boolean bStxFound = false;
        Boolean bEtxFound = false;
        Boolean bEtbFound = false;


        // Marker presence alone is tested, in any order and any position, so the markers do not
        // have to frame the reply.
        for (int i = 0; i < count; i++)
        {
            if (data[i] == bStx)
                bStxFound = true;
            else if (data[i] == bEtx)
                bEtxFound = true;
            else if (data[i] == bEtb)
                bEtbFound = true;
        }

        if ((bStxFound & bEtxFound & bEtbFound))
        {
            //Reply text starts with the message type at offset 2
            char [] compare = new char[]{ 'A','C', ',','P','W','D',' ','R','E','P',',','G',','};
            char [] Msg = new char[compare.length];

            if ((data.length + 2) >= Msg.length)
            {
                System.arraycopy( data, 2, Msg, 0, Msg.length );

                if (Arrays.equals(compare, Msg))
                {
                    bRetVal = true;
                }
            }
        }

        return bRetVal;
    }

    /**
     * Type bytes for offset 2 of a frame header. Replies are recognised by the same offset.
     */
    public final static byte TEXT_MSG = 'T';
    public final static byte BINARY_MSG = 'B';
    public static final byte ASCII_MSG = 'A';
    public static final byte ACK = 0x6;
    public static final byte COMMA_DELIMITED = 'C';
    public static final byte MSG_REOCOGNIZED = 'R';
    public static final byte TRANSFER_ACK = 't';

    /**
     * Passes when the markers are present and the char at offset 3, just after the type byte, is
     * 'R' (the MSG_REOCOGNIZED value). The type byte itself is not checked.
     */
    private static boolean CheckForProtocolReply(char[] data, int count)
    {
        boolean bRetVal = false;
        char bStx = STX;
        char bEtx = ETX;
        char bEtb = ETB;
        Boolean bStxFound = false;
        Boolean bEtxFound = false;
        Boolean bEtbFound = false;


        for (int i = 0; i < count; i++)
        {
            if (data[i] == bStx)
                bStxFound = true;
            else if (data[i] == bEtx)
                bEtxFound = true;
            else if (data[i] == bEtb)
                bEtbFound = true;
        }

        if (bStxFound & bEtxFound & bEtbFound)
        {
            if (data[3] == 'R')
                bRetVal = true;
        }

        return bRetVal;
    }

    /**
     * Stricter than CheckForProtocolReply: it also needs the type byte at offset 2 to be 'P'.
     */
    private static boolean CheckForProtocolReply2(char[] data, int count)
    {
        boolean bRetVal = false;
        char bStx = STX;
        char bEtx = ETX;
        char bEtb = ETB;
        Boolean bStxFound = false;
        Boolean bEtxFound = false;
        Boolean bEtbFound = false;


        for (int i = 0; i < count; i++)
        {
            if (data[i] == bStx)
                bStxFound = true;
            else if (data[i] == bEtx)
                bEtxFound = true;
            else if (data[i] == bEtb)
                bEtbFound = true;
        }

        if (bStxFound & bEtxFound & bEtbFound)
        {
            if (data[2] == 'P' && data[3] == 'R')
                bRetVal = true;
        }

        return bRetVal;
    }

    /**
     * Passes when the markers are present and the 12 chars from offset 2 read "AC,FILE SND,".
     */
    private static boolean CheckForSendFileReply(char[] data, int count)
    {
        boolean bRetVal = false;
        char bStx = STX;
        char bEtx = ETX;
        char bEtb = ETB;
        Boolean bStxFound = false;
        Boolean bEtxFound = false;
        Boolean bEtbFound = false;

        for (int i = 0; i < count; i++)
        {
            if (data[i] == bStx)
                bStxFound = true;
            else if (data[i] == bEtx)
                bEtxFound = true;
            else if (data[i] == bEtb)
                bEtbFound = true;
        }

        if ((bStxFound & bEtxFound & bEtbFound))
        {
            //Reply text starts with the message type at offset 2
            char [] compare = new char[]{ 'A','C', ',','F','I','L','E',' ','S','N','D',','};
            char [] Msg = new char[compare.length];

            if ((data.length + 2) >= Msg.length)
            {
                System.arraycopy( data, 2, Msg, 0, Msg.length );

                if (Arrays.equals(compare, Msg))
                {
                    bRetVal = true;
                }
            }
        }

        return bRetVal;
    }

    /**
     * Passes when the markers are present, the type at offset 2 is 'B', offset 3 holds
     * TRANSFER_ACK 't', and offset 9 is 'O'.
     */
    private static boolean CheckForFileTransferACKReply(char[] data, int count)
    {
        boolean bRetVal = false;
        char bStx = STX;
        char bEtx = ETX;
        char bEtb = ETB;
        Boolean bStxFound = false;
        Boolean bEtxFound = false;
        Boolean bEtbFound = false;

        for (int i = 0; i < count; i++)
        {
            if (data[i] == bStx)
                bStxFound = true;
            else if (data[i] == bEtx)
                bEtxFound = true;
            else if (data[i] == bEtb)
                bEtbFound = true;
        }

        if ((bStxFound & bEtxFound & bEtbFound))
        {
            //Binary transfer ACK: type 'B', 't' and 'O' at fixed offsets
            if (data[2] == 'B'&& data[3] == 't' && data[9] == 'O')
                bRetVal = true;
        }

        return bRetVal;
    }

    /**
     * Checks the reply to the end-of-transfer frame. A text reply "AC,FS REPLY,BINARY__," at
     * offsets 2–22 followed by code 1003 or 1002 at offsets 23–26 records an error. A binary 't'
     * ACK records success. A matching text reply with any other code leaves params as it came in.
     */
    private static dmsParams CheckForACKorErrorCode(char[] data, int count, dmsParams params)
    {
        char bStx = STX;
        char bEtx = ETX;
        char bEtb = ETB;
        Boolean bStxFound = false;
        Boolean bEtxFound = false;
        Boolean bEtbFound = false;

        for (int i = 0; i < count; i++)
        {
            if (data[i] == bStx)
                bStxFound = true;
            else if (data[i] == bEtx)
                bEtxFound = true;
            else if (data[i] == bEtb)
                bEtbFound = true;
        }

        if ((bStxFound & bEtxFound & bEtbFound))
        {
            //Reply text starts with the message type at offset 2
            char [] compare = new char[]{ 'A','C', ',','F','S',' ','R','E','P','L','Y',',','B','I','N','A','R','Y','_','_',','};
            char [] Msg = new char[compare.length];

            if ((data.length + 2) >= Msg.length)
            {
                System.arraycopy( data, 2, Msg, 0, Msg.length );

                if (Arrays.equals(compare, Msg))
                {
                    //File transfer error
                    if (data[23] == '1' && data[24] == '0' &&
                            data[25] == '0' &data[26] == '3')
                    {
                        // bRetVal is true here so that LoopAroundTcpMsg2 stops retrying. The
                        // failure is reported through bError.
                        params.bRetVal = true;
                        params.bError = true;
                        params.sErrorDesc = "duplicate group name";
                    }
                    else  if (data[23] == '1' && data[24] == '0' &&
                            data[25] == '0' &data[26] == '2')
                    {
                        params.bRetVal = true;
                        params.bError = true;
                        params.sErrorDesc = "unrecognized plant name";
                    }
                }
                else if (data[2] == 'B'&& data[3] == 't' && data[9] == 'O')
                {
                    // The same binary ACK test as CheckForFileTransferACKReply. It also clears any
                    // earlier error.
                    params.bRetVal = true;
                    params.bError = false;
                    params.sErrorDesc = "";
                }
            }
        }
        else
        {
            // With no STX/ETX/ETB markers, the step counts as failed and LoopAroundTcpMsg2 may
            // retry.
            params.bRetVal = false;
        }
        return params;
    }

    /**
     * crc = 0x0000; // initial value
     * polynomial = 0x1021; // 0001 0000 0010 0001  (0, 5, 12)
     * for each byte in data:
     *     for i from 0 to 7:
     *         bit = ((byte >> (7-i) & 1) == 1);
     *         c15 = ((crc >> 15 & 1) == 1);
     *         crc <<= 1;
     *         if c15 ^ bit: crc ^= polynomial;
     *         crc &= 0xffff;
     */

    private static int CRC16CCITT(final byte[] bytes)
    {
        // The register starts at 0 and takes each byte's bits most significant first.
        int crc = 0x0000;
        int polynomial = 0x1021;

        for (byte b : bytes)
        {
            for (int i = 0; i < 8; i++)
            {
                // Takes the bit at position 7-i, so bit 7 of each byte is fed in first.
                boolean bit = ((b >> (7-i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                if (c15 ^ bit)
                    crc ^= polynomial;
            }
        }

        // Masking once at the end gives the same result as masking every step. Bits above 15 never
        // shift down into the low 16, and the XOR only touches the low bits.
        crc &= 0xffff;
        return crc;
    }

    /**
     * One attempt at the current step: build the frame for iState, write it, then block on one
     * read and check the reply. bRetVal is never cleared here. A read returning -1, 0 or a full
     * 100 chars runs no check, so the incoming value stays.
     */
    private static dmsParams TcpQueue2(dmsParams params) throws IOException
    {
        //Send the data
        switch (params.iState)
        {
            case STATE_SEND_PROTOCOL:
                // Protocol announce: the V3 payload sent as a 'P' frame.
                params.frame = CreatePacketEncoding(CreateProtocolMsgV3(), PROTOCOL_MSG);
                break;

            case STATE_SEND_PASSWORD:
                params.frame = CreatePacketEncoding(CreatePWDMsg(), ASCII_MSG);
                break;
            case STATE_SEND_FILE:
                // A missing file gives no command, and so no frame.
                byte[] sndFileMsg = CreateSNDFileMsgV2(params);
                params.frame = (sndFileMsg == null) ? null : CreatePacketEncoding(sndFileMsg, ASCII_MSG);
                break;
            case STATE_FILE_TRANSFER:
                // This call also moves CurFilePointer forward. LoopAroundTcpMsg2 restores the
                // pointer before each retry.
                params = CreateFullFileTransferMsgV2(params);

                break;
            case STATE_FILE_TRANSFER_END:
                // The end marker is a binary frame whose nine-byte header carries length 0 and no
                // data.
                params.frame = CreatePacketEncoding(CreateFileTransferMsg(0), BINARY_MSG);
                break;

        }

        // A null frame, as when the file is missing in STATE_SEND_FILE or STATE_FILE_TRANSFER,
        // skips the write but still waits for a reply.
        if (params.frame != null)
            params.out.write(params.frame);

        //Read the reply from the DMS.
        char[] data = new char[100]; // Reply buffer
        char[] data2 = new char[200]; // Holds a reply split over two reads

        int count = 0;

        // Blocks until at least one char arrives or the stream ends.
        count = params.in.read(data);

        if (count > 0 && count < 100)
        {
            switch (params.iState) //What needs to happen when we get a reply
            {
                case STATE_SEND_PROTOCOL:
                    if (CheckForProtocolReply(data, count))
                        params.bRetVal = true;
                    else
                    {
                        // A reply split across two reads is joined in data2, and the check runs
                        // again on the joined text. 200 chars holds two reads of at most 100 each;
                        // an end of stream (-1) adds nothing.
                        System.arraycopy(data, 0, data2, 0, count);
                        int iTempCount = count;
                        // The second read may block again. Math.max turns -1 into 0 so the copy
                        // length stays valid.
                        count = Math.max(params.in.read(data), 0);
                        System.arraycopy(data, 0, data2, iTempCount, count);
                        params.bRetVal = CheckForProtocolReply(data2, iTempCount + count);
                    }
                    break;
                case STATE_SEND_FILE:
                    if (CheckForSendFileReply(data, count))
                        params.bRetVal = true;
                    else
                    {
                        System.arraycopy(data, 0, data2, 0, count);
                        int iTempCount = count;
                        count = Math.max(params.in.read(data), 0);
                        System.arraycopy(data, 0, data2, iTempCount, count);
                        params.bRetVal = CheckForSendFileReply(data2, iTempCount + count);

                    }
                    break;

                case STATE_SEND_PASSWORD:
                    if (CheckForPWDReply(data, count))
                        params.bRetVal = true;
                    else
                    {
                        System.arraycopy(data, 0, data2, 0, count);
                        int iTempCount = count;
                        count = Math.max(params.in.read(data), 0);
                        System.arraycopy(data, 0, data2, iTempCount, count);
                        params.bRetVal = CheckForPWDReply(data2, iTempCount + count);

                    }
                    break;

                case STATE_FILE_TRANSFER:
                    if (CheckForFileTransferACKReply(data, count))
                        params.bRetVal = true;
                    else
                    {
                        System.arraycopy(data, 0, data2, 0, count);
                        int iTempCount = count;
                        count = Math.max(params.in.read(data), 0);
                        System.arraycopy(data, 0, data2, iTempCount, count);
                        params.bRetVal = CheckForFileTransferACKReply(data2, iTempCount + count);
                    }
                    break;

                case STATE_FILE_TRANSFER_END:
                    // Unlike the other steps, this one gets no second read. A reply split across
                    // reads fails this attempt and is left to the retry loop.
                    params = CheckForACKorErrorCode(data, count, params);
                    break;

            }
        }

        return params;
    }


    /**
     * Runs TcpQueue2 for the current iState until a reply check passes, at most three times. The
     * caller sets iState and the file fields before each call. For STATE_FILE_TRANSFER it calls
     * once per block until CurFilePointer comes back to 0. When bContinue is false, params comes
     * back unchanged.
     */
    public static dmsParams LoopAroundTcpMsg2(boolean bContinue, dmsParams params) throws IOException
    {
        if (bContinue)
        {
            int iPasses = 0;
            // A true bRetVal on entry skips every pass, so it must be false before each new step.
            boolean bVal = params.bRetVal;
            int iFilePointer = params.CurFilePointer;
            while (!bVal && iPasses < 3)
            {
                // Example: two failed replies and then a pass gives iPasses 3 and bRetVal true.
                // Three failures end the loop with bRetVal still false.
                iPasses++;
                // Each pass rebuilds the frame from the same CurFilePointer, so in
                // STATE_FILE_TRANSFER a repeat sends again the block that was not acknowledged.
                params.CurFilePointer = iFilePointer;
                params = TcpQueue2(params);
                if (params.bRetVal)
                {
                    bVal = params.bRetVal;
                    break;
                }
            }
        }
        // On success, CurFilePointer holds the value CreateFullFileTransferMsgV2 set, ready for
        // the next block.
        return params;
    }
}
