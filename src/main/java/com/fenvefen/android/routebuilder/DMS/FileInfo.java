package com.fenvefen.android.routebuilder.DMS;

import java.io.File;

/**
 * Holds a file's directory, name, length and epoch, and encodes them as bytes.
 */
public class FileInfo {

	public File Directory;
	public String sFileName;
	public long lFileLen;
	public long epoch;

	private byte[] bytFileName;
	// Either v1 for regular filenames or v2 for formatted filenames
	public String sFormattedFileName;
	private byte[] epochBytes;
	private byte[] lFileLenBytes;
	public final int LOCATION = 1;
	public final int RECORD = 2;

	// Constructor #1 no file name passed in
	public FileInfo()
	{
		// "no" marks the absence of a formatted name, so getBytFileName falls back to sFileName.
		sFormattedFileName = "no";
	}

	// Constructor #2 when file name(s) already exists
	public FileInfo(File Dir, String FileName) {
		Directory = Dir;
		sFileName = FileName;
		sFormattedFileName = "no";
	}

	// Constructor #3 when formatted file name( s) already exist
	public FileInfo(String sFormattedName) {
		sFormattedFileName = sFormattedName;
	}

	/**
	 * Length goes out as 8 hex ASCII characters, while the epoch goes out as 8 raw bytes.
	 */
	public byte[] getlFileLenBytes() {
		return longToHexAscii(lFileLen);
	}

	public byte[] getEpochBytes() {
		return longToBytes(epoch);
	}

	public byte[] getBytFileName() {
		byte[] temp;
		if (sFormattedFileName.equals("no")) {
			temp = sFileName.getBytes();
		} else {
			temp = sFormattedFileName.getBytes();
		}
		return temp;
	}

	// CreateFormattedFileNameV2
	// iRecType can either be LOCATION or RECORD;
	public void CreateFormattedFileNameV2( String sLocation, String sRecordName, int iRecType )
	{
		// Any other iRecType leaves sFormattedFileName unchanged.
		if( iRecType == LOCATION )
			sFormattedFileName = "location::" + sLocation + "::0.jpg";
		else if( iRecType == RECORD )
			sFormattedFileName = "record::" + sLocation + "::" + sRecordName +  "::0.jpg";


	}

	/**
	 * Big-endian, most significant byte first: 0x0102 gives 00 00 00 00 00 00 01 02.
	 */
	public static byte[] longToBytes(long l) {
		byte[] result = new byte[8];
		for (int i = 7; i >= 0; i--) {
			result[i] = (byte) (l & 0xFF);
			l >>= 8;
		}
		return result;
	}

	// Writes the low 32 bits as 8 lowercase hex ASCII characters
	public static byte[] longToHexAscii(long lFileLen) {
		byte[] temp = new byte[8];
		long l;
		int offset = 28;

		int j = 0;
		// Eight nibbles from bit 28 down to bit 0, so bits above 32 are dropped. For example, 300
		// (0x12C) gives "0000012c".
		for( int i = offset;i >= 0;i = i - 4) {
			l = (lFileLen >> i) & 0x0f;

			if( l <= 9)
				temp[j] = (byte)(l + 0x30 );
			else if( (l >= 10 && l <= 15) )
				temp[j] = (byte)(l + 0x57);
			j++;
		}
		return temp;
	}

}
