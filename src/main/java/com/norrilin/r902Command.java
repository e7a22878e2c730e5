/*
 * Builds, sends and checks command frames for a reader module over a serial or network transport,
 * and converts Java values to and from each command's byte payload. Init picks the transport from
 * the device string and Open configures and opens it. Build_ToOp_Cmds then wraps a payload as
 * header, length, opcode, payload and CRC, and sends it through SendAndRecvSlMsg. getResp_Max
 * reads the reply into the shared CmdBuf, verifies its CRC and copies it out, and getError turns
 * any non-zero status into an exception. The nested classes build request payloads in To_CmdData
 * and parse response payloads in their constructors, using the enclosing instance's byte helpers.
 */
package com.norrilin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"all"})
public class r902Command {

	// First byte of every frame built here. getResp_pos4 rejects a response whose first byte
	// differs from it.
	private final byte HeaderCode = (byte) 0xAA;
	// Transport chosen by Init. Every read, write, timeout and clear goes through it, so Init must
	// run before Open or any command; until then this reference is null.
	private Communication bstream;
	// Receive buffer shared by every exchange. getResp_Max and getResp_pos4 read each frame into
	// it from offset 0 and then copy the frame into a fresh array, so a later exchange overwrites
	// the buffer but not arrays already returned. 1000 bytes covers the largest frame getResp_Max
	// sizes, 6 + 255 bytes.
	byte[] CmdBuf = new byte[1000];
	
	public Communication BsTream() {
		return bstream;
	}
	
	// True after Init chose NetPort, false after it chose SerialWindows.
	boolean netset;
	public boolean NetSet() {
		return netset;
	}
	
	// MAC address of the network module
    String mac;
    public String Mac() {
       return mac;
    }
    
    int port=8080;
	
	/**
	 * @brief  Set serial port read data timout.
	 * */
	public void SetReadTimeout(int tm) throws ReaderException
	{
		bstream.SetReadTimeout(tm);
		// The cached value changes only after the transport accepts the new timeout, so a failing
		// call leaves GetReadTimeout reporting the previous value.
		curReadTimeout = tm;
	}
	
	// What GetReadTimeout reports before any SetReadTimeout call. Open and the reset paths in
	// Build_ToOp_Cmds change it through SetReadTimeout.
	int curReadTimeout = 4000;
	
	                                                       
	/**
	 * @brief  Get serial port read data timout.
	 * */
	public int GetReadTimeout()
	{
		return curReadTimeout;
	}
	
	
	
	/**
	 * @brief  clear port buffer.
	 * */
	public void CleaerBuffer() throws ReaderException
	{
		try
		{
			bstream.Clear();
		}
		catch (ReaderException e)
		{
			// Transport failures are rethrown with PORT_OP_EORROR, keeping only the original
			// message; Close does the same.
			throw new ReaderException(
					ReaderException.ERROR.PORT_OP_EORROR, e.getMessage());
		}
	}
	
	
	/**
	 * @brief  close port.
	 * */
	public void Close() throws ReaderException
	{
		try
		{
			bstream.Close();
		}
		catch (ReaderException e)
		{
			throw new ReaderException(
					ReaderException.ERROR.PORT_OP_EORROR, e.getMessage());
		}
	}
	
	void Init(String devurl, ReaderType.ReaderTypeE type) 
			throws CommunicationException {
		if (devurl.toLowerCase().contains("com") && !devurl.contains(":")) {
			bstream = new SerialWindows(devurl);
			netset=false;
		} else {
			try {
				bstream = new NetPort(devurl);
			} catch (Exception e) {
				// Any failure while building NetPort is reported as a CommunicationException with
				// PARAMS_EORROR, and netset keeps its previous value.
				throw new CommunicationException(
						ReaderException.ERROR.PARAMS_EORROR, e.getMessage());
			}
			netset=true;	
		}
	}
	
	
	/**
	 * @brief  open serial port.
	 * */
	public void Open() throws ReaderException
	{
		
			 // Write timeout, read timeout and baud rate are applied to the transport before its
			 // Open is called. SetReadTimeout also records 4500 as the cached read timeout.
			 bstream.SetWriteTimeout(4500);
			  SetReadTimeout(4500);
				bstream.SetBaudRate(115200);
				try {
					bstream.Open();
				} catch (ReaderException e) {
					// A failure from the transport's Open is rethrown with PORT_OP_EORROR and the
					// GetInfo text of the original exception.
					throw new ReaderException(
							ReaderException.ERROR.PORT_OP_EORROR,e.GetInfo());
				}
	
	}
	
	/**
	 * @brief  calculate command crc for send.
	 * */
	private byte[] calcCRC(byte[] command)
	{
		// Starts the CRC from 0xffff, feeds it the length byte and the opcode, then the payload
		// bytes between the opcode and the two trailing CRC slots. The caller passes the whole
		// frame with those slots still present. For a 5 + n byte frame with length byte n, the
		// loop covers indexes 3 to 2 + n. The result is high byte first, the order in which
		// callers store it at the end of the frame.
		short tempcalcCRC1 = calcCRC16((short) 0xffff, command[1]);
		tempcalcCRC1 = calcCRC16(tempcalcCRC1, command[2]);
		byte[] CRC = new byte[2];

		// A zero length byte means a five-byte frame with no payload, so only the length and the
		// opcode enter the CRC.
		if (command[1] != 0)
		{
			for (int i = 0; i < command.length - 5; i++)
			{
				tempcalcCRC1 = calcCRC16(tempcalcCRC1, command[3 + i]);
			}
		}

		CRC[0] = (byte) ((tempcalcCRC1 & 0xff00) >> 8);
		CRC[1] = (byte) (tempcalcCRC1 & 0xff);
		return CRC;
	}
	
	/**
	 * @brief  calculate command crc for receive.
	 * */
	private byte[] calcReturnCRC(byte[] command)
	{
		// Works on a response already stripped of its two CRC bytes, so the CRC covers everything
		// from the length byte onward: length, opcode, status and payload. A response with length
		// byte 2 is 8 bytes; its stripped copy is 6 bytes, and the CRC runs over indexes 1 to 5.
		short tempcalcCRC1 = calcCRC16((short) 0xffff, command[1]);
		tempcalcCRC1 = calcCRC16(tempcalcCRC1, command[2]);
		byte[] CRC = new byte[2];

		for (int i = 0; i < command.length - 3; i++)
		{
			tempcalcCRC1 = calcCRC16(tempcalcCRC1, command[3 + i]);
		}
		CRC[0] = (byte) ((tempcalcCRC1 & 0xff00) >> 8);
		CRC[1] = (byte) (tempcalcCRC1 & 0xff);
		return CRC;
	}
	
	/**
	 * @brief  calculate command crc.
	 * */
	private short calcCRC16(short crc, byte ch)
	{
		// Feeds the eight bits of ch into crc, most significant bit first, one round per bit. Each
		// round finds the top bit of the current crc, shifts crc left with the data bit entering
		// at bit 0, and XORs in the generator 0x1021 when the old top bit was set.
		byte[] tempByteArray = new byte[16];
		byte chmask = (byte) 0x80;
		boolean[] forxorFlag = new boolean[16];
		boolean tempb;
		for (int i = 0; i < 8; i++)
		{
			// The high byte's bits go to forxorFlag[0..7] and the low byte's bits to [8..15], each
			// at its bit position. The swaps below reverse both halves, which moves bit 15 of crc
			// into forxorFlag[0].
			tempByteArray[0] = (byte) ((crc & 0xff00) >> 8);
			tempByteArray[1] = (byte) (crc & 0xff);
			for (int k = 0; k < 8; k++)
			{
				if (((tempByteArray[0]) >> k & 1) == 1)
				{
					forxorFlag[k] = true;
				}
				else
				{
					forxorFlag[k] = false;
				}
			}
			for (int k = 8; k < 16; k++)
			{
				if (((tempByteArray[1]) >> (k - 8) & 1) == 1)
				{
					forxorFlag[k] = true;
				}
				else
				{
					forxorFlag[k] = false;
				}
			}
			for (int k = 0; k < 4; k++)
			{
				tempb = forxorFlag[k];
				forxorFlag[k] = forxorFlag[7 - k];
				forxorFlag[7 - k] = tempb;
			}
			for (int k = 8; k < 12; k++)
			{
				tempb = forxorFlag[k];
				forxorFlag[k] = forxorFlag[23 - k];
				forxorFlag[23 - k] = tempb;
			}
			// So xorFlag is the top bit of crc before this round's shift.
			byte xorFlag = (byte) (forxorFlag[0] ? 1 : 0);

			// The cast to short drops the bit shifted out of position 15. The data bit selected by
			// chmask then becomes the new bit 0.
			crc = (short) (crc << 1);
			byte chbit = (byte) (ch & chmask);
			if (chbit != 0)
			{
				crc += 1;
			}

			if (xorFlag != 0)
			{
				crc = (short) (crc ^ 0x1021);
			}
			
			// chmask is a signed byte, so shifting 0x80 right gives 0xC0. Masking with 0x7f keeps
			// only the next lower bit, stepping the mask 0x80, 0x40 and so on down to 0x01 over
			// the eight rounds.
			chmask = (byte) ((chmask >> 1) & 0x7f);
		}
		return crc;
	}
	
	private short ReverseToShort(byte[] data) throws OpFailedException
	{
		// Takes exactly two bytes, first byte high: {0x12, 0x34} gives 0x1234, and results from
		// 0x8000 up come out negative. Any other length throws OpFailedException with
		// PARAMS_EORROR.
		if (data.length != 2)
		{
			throw new OpFailedException(
					ReaderException.ERROR.PARAMS_EORROR,
					"ReverseToShort");
		}
		return (short) ((data[0]& 0xff) << 8| (data[1]& 0xff));
	}
	
	private int ReverseToInt(byte[] data) throws OpFailedException
	{
	
		// Takes exactly four bytes, last byte high (little-endian): {0x01, 0x02, 0x03, 0x04} gives
		// 0x04030201. Any other length throws OpFailedException.
		if (data.length != 4)
		{
			throw new OpFailedException(
					ReaderException.ERROR.PARAMS_EORROR,
					"ReverseToInt");
		}
		
		return  (data[3]& 0xff) << 24 | 
				(data[2]& 0xff) << 16|
				 (data[1]& 0xff) << 8 | (data[0]& 0xff) ;	 
		 
	}
	/**
	 * @brief  change byte array to Byte array.
	 * */
	private Byte[] Get_ByteArrary(byte[] data) {
		// Boxes each byte so the result can pass through Arrays.asList into a List<Byte>. A null
		// argument throws NullPointerException.
		Byte[] backdata = new Byte[data.length];
		for (int i = 0; i < backdata.length; i++) {
			backdata[i] = data[i];
		}
		return backdata;
	}
	
	
	/**
	 * @brief Build 902 command.
	 *
	 * @param  Rcc the command operate code.
	 * 
	 * @return byte[] ,response data.
	 * 
	 * */
	public byte[] Build_ToOp_Cmds(R902CmdCodeE Rcc)
			throws ReaderException {

		// A command without payload is five bytes: header, length 0, opcode and two CRC bytes.
		byte[] br902cmd = new byte[5];
		br902cmd[0] = HeaderCode;
		br902cmd[1] = 0x00;
		br902cmd[2] = (byte) Rcc.value;
		// calcCRC sees the zero length byte and skips its payload loop, so the CRC covers only the
		// length and the opcode.
		byte[] crc = calcCRC(br902cmd);
		br902cmd[br902cmd.length - 2] = crc[0];
		br902cmd[br902cmd.length - 1] = crc[1];
		byte[] databack = null;

		try {
			// Only a CommunicationException reaches the recovery below; any other ReaderException
			// goes straight to the caller.
			databack = SendAndRecvSlMsg(br902cmd);
		} catch (CommunicationException ex) {
			// Recovery runs when GetInfo() matches the "need_reset" literal under ==. It shortens
			// the read timeout to 1500, then makes up to two attempts to send the fixed
			// CarrytoProgram frame and read a 7-byte reply. That reply's CRC is not checked.
			if (ex.GetInfo() == "need_reset") {
				int oldtimeout = GetReadTimeout();
				int cathcount = 0;
				SetReadTimeout(1500);
				while (cathcount < 2) {
					cathcount++;
					try {
						// Fixed five-byte CarrytoProgram frame with length 0. Its two trailing
						// bytes are given inline rather than taken from calcCRC.
						byte[] crp = new byte[] { HeaderCode, 0, (byte) R902CmdCodeE.CarrytoProgram.value, 0x1D,
								0x4a };
						bstream.Write(crp, 0, crp.length);
						byte[] crpre = new byte[7];
						bstream.Read(crpre, 0, 7);
						SetReadTimeout(oldtimeout);
						// ex is itself a CommunicationException, so throwing it here lands in the
						// inner catch below. That catch clears the port and, because the info is
						// still "need_reset", lets the loop make its next attempt. After two
						// attempts the throw that follows the loop rethrows ex.
						if (crpre[4] == 0x00) {
							throw ex;
						} else {
							SetReadTimeout(oldtimeout);
							// A non-zero reply byte 4 raises OpFailedException with
							// COMMUNICATION_DATA_EORROR and the "LAST_CMD_COMUNICATION" text.
							throw new OpFailedException(
									ReaderException.ERROR.COMMUNICATION_DATA_EORROR,
									"LAST_CMD_COMUNICATION");
						}
					} catch (CommunicationException cex) {
						// Any CommunicationException during recovery clears the port first. A
						// "need_reset" one moves on to the next attempt; any other restores the
						// old timeout and is thrown in place of ex.
						CleaerBuffer();
						if (cex.GetInfo() == "need_reset") {

						} else {
							SetReadTimeout(oldtimeout);
							throw cex;
						}
					}
				}
			}
			// Reached after the loop or when the info was not "need_reset". On this path the
			// caller always gets an exception, never a null result.
			throw ex;
		}

		return databack;
	}
	
	/**
	 * @brief Build 902 command.
	 *
	 * @param  Rcc the command operate code.
	 * @param data the for this command data.
	 * 
	 * @return byte[] ,response data.
	 * 
	 * */
	public byte[] Build_ToOp_Cmds(R902CmdCodeE Rcc, byte[] data) throws ReaderException {
		// Frame layout is header, length byte, opcode, payload and two CRC bytes, so 5 + n bytes.
		// Three payload bytes give 8 bytes: AA 03 op d0 d1 d2 crcH crcL. The length byte is
		// data.length cast to byte, so a payload over 255 bytes wraps it.
		byte[] br902cmd = new byte[5 + data.length];
		br902cmd[0] = HeaderCode;
		br902cmd[1] = (byte) data.length;

		br902cmd[2] = (byte) Rcc.value;
		for (int i = 0; i < data.length; i++) {
			br902cmd[i + 3] = data[i];
		}
		byte[] crc = calcCRC(br902cmd);
		br902cmd[br902cmd.length - 2] = crc[0];
		br902cmd[br902cmd.length - 1] = crc[1];

		byte[] backdata = null;
		try {
			backdata = SendAndRecvSlMsg(br902cmd);
		} catch (CommunicationException ex) {
			// Same recovery as in the overload without payload; only the text of its
			// OpFailedException differs.
			if (ex.GetInfo() == "need_reset") {
				int oldtimeout = GetReadTimeout();
				int cathcount = 0;
				SetReadTimeout(1500);
				while (cathcount < 2) {
					cathcount++;
					try {
						byte[] crp = new byte[] { HeaderCode, 0, (byte) R902CmdCodeE.CarrytoProgram.value, 0x1D,
								0x4a };
						bstream.Write(crp, 0, crp.length);
						byte[] crpre = new byte[7];
						bstream.Read(crpre, 0, 7);
						SetReadTimeout(oldtimeout);
						if (crpre[4] == 0x00) {
							throw ex;
						} else {
							SetReadTimeout(oldtimeout);
							throw new OpFailedException(
									ReaderException.ERROR.COMMUNICATION_DATA_EORROR,
									"pos!=0xaa");
						}
					} catch (CommunicationException cex) {
						CleaerBuffer();
						if (cex.GetInfo() == "need_reset") {

						} else {
							SetReadTimeout(oldtimeout);
							throw cex;
						}
					}
				}
			}
			throw ex;
		}
		return backdata;
	}
	
	/**
	 * @brief  send data to serial port and wait for return.
	 * */
	private byte[] SendAndRecvSlMsg(byte[] data) throws ReaderException
	{
		// times is local and 0 on every call, so the retry below happens at most once per call.
		int times = 0;
		try
		{
			bstream.Write(data, 0, data.length);
			// The reply is matched to the request by passing the frame's opcode, data[2], to
			// getResp_Max.
			return getResp_Max(data[2]);
		} catch (ReaderException ex)
		{
			// One retry when the failure's info matches the "pos!=0xaa" literal under ==: wait
			// 1500 ms, clear the port, resend the same frame and read again. Errors from the clear
			// or the resend are printed and ignored; any error from the second read goes to the
			// caller.
			if (ex.GetInfo() == "pos!=0xaa" && times == 0)
			{
				times++;
				try
				{
					Thread.sleep(1500);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				try
				{
					bstream.Clear();
					bstream.Write(data, 0, data.length);
				} catch (ReaderException e)
				{
					e.printStackTrace();
				}

				return getResp_Max(data[2]);
			} else
			{
				throw ex;
			}
		}
	}
	
	private byte[] getResp_pos4(byte opcode) throws ReaderException
	{
		int pos = 0;
		// Reads the reply in two steps: first the four bytes header, length, opcode and status,
		// then the rest once the length is known.
		bstream.Read(CmdBuf, pos, 4);

		// A wrong header byte, an opcode different from the request's, or a CRC mismatch each
		// waits 1500 ms, clears the port and throws OpFailedException with a short reason text.
		if (CmdBuf[pos] != HeaderCode)
		{
			try
			{
				Thread.sleep(1500);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			bstream.Clear();

			throw new OpFailedException(
					ReaderException.ERROR.COMMUNICATION_DATA_EORROR,
					"pos!=0xaa");
		}
		if (CmdBuf[2] != opcode)
		{
			try
			{
				Thread.sleep(1500);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			try
			{
				bstream.Clear();
			} catch (ReaderException e)
			{
				e.printStackTrace();
			}

			throw new OpFailedException(
					ReaderException.ERROR.COMMUNICATION_DATA_EORROR,
					"opcode");
		}

		pos += 4;

		// For ReadFlash the length byte counts four-byte units, so 2 + 4 × length more bytes are
		// read; for other commands it is 2 + length. A length of 3 reads 14 bytes or 5 bytes.
		if (CmdBuf[2] == (byte) R902CmdCodeE.ReadFlash.value)
		{
			bstream.Read(CmdBuf, pos, CmdBuf[1] * 4 + 2);
		} else
		{
			bstream.Read(CmdBuf, pos, CmdBuf[1] + 2);
		}

		byte[] getdata = new byte[6 + CmdBuf[1]];
		System.arraycopy(CmdBuf, 0, getdata, 0, getdata.length);
		byte[] inputBufferNoCRC = new byte[getdata.length - 2];
		System.arraycopy(getdata, 0, inputBufferNoCRC, 0,
				inputBufferNoCRC.length);
		byte[] returnCRC = calcReturnCRC(inputBufferNoCRC);
		if (Functional.bytes_Short16(getdata, getdata.length - 2) != Functional
				.bytes_Short16(returnCRC, 0))
		{
			try
			{
				Thread.sleep(1500);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			bstream.Clear();
			throw new OpFailedException(
					ReaderException.ERROR.COMMUNICATION_DATA_EORROR,
					"msg_crc");
		}
		// The returned frame has already passed the CRC and status checks.
		getError(getdata);
		return getdata;
	}
	
	/**
	 * @brief  get response data for max block length.
	 * */
	private byte[] getResp_Max(byte opcode) throws ReaderException {
		 
		// Read_op fills CmdBuf from offset 0 using the request's opcode. The frame size then comes
		// from the length byte read as unsigned, so length 0xC8 gives 6 + 200 = 206 bytes: header,
		// length, opcode, status, payload and CRC.
		bstream.Read_op(CmdBuf,0, opcode);
		byte[] getdata = new byte[6 + (CmdBuf[1] & 0xff)];
		System.arraycopy(CmdBuf, 0, getdata, 0, getdata.length);
		byte[] inputBufferNoCRC = new byte[getdata.length - 2];
		System.arraycopy(getdata, 0, inputBufferNoCRC, 0,
				inputBufferNoCRC.length);
		// The CRC is recomputed over the frame minus its last two bytes, then compared with those
		// two bytes through Functional.bytes_Short16.
		byte[] returnCRC = calcReturnCRC(inputBufferNoCRC);
		if (Functional.bytes_Short16(getdata, getdata.length - 2) != Functional
				.bytes_Short16(returnCRC, 0)) {
			// On a mismatch it waits 1500 ms and clears the port buffer before throwing
			// OpFailedException with "msg_crc".
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			bstream.Clear();
			throw new OpFailedException(
					ReaderException.ERROR.COMMUNICATION_DATA_EORROR,
					"msg_crc");
		}
		// A frame with a good CRC can still fail: getError throws for every status other than OK,
		// so any frame returned here had status 0.
		getError(getdata);
		return getdata;
	}
	
	/**
	 * @brief  Collection to byte array .
	 * */
	public static byte[] CollectionTobyteArray(List list)
	{
		// Each element is unboxed as Byte, in the order of the list's iterator. Any other element
		// type throws ClassCastException, and a null element throws NullPointerException.
		Iterator itor = list.iterator();
		byte[] backdata = new byte[list.size()];
		int i = 0;
		while (itor.hasNext())
		{
			backdata[i++] = (Byte) itor.next();
		}
		return backdata;
	}

	public static int[] CollectionTointArray(List list)
	{
		// Same as CollectionTobyteArray, except that each element must be an Integer.
		Iterator itor = list.iterator();

		int[] backdata = new int[list.size()];
		int i = 0;

		while (itor.hasNext())
		{
			backdata[i++] = (Integer) itor.next();
		}
		return backdata;
	}
	
	private byte[] IntToByteArray(int i)
	{
		// Big-endian: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}. Callers that need little-endian
		// reverse the boxed list afterwards.
		byte[] result = new byte[4];
		result[0] = (byte) ((i >> 24) & 0xFF);
		result[1] = (byte) ((i >> 16) & 0xFF);
		result[2] = (byte) ((i >> 8) & 0xFF);
		result[3] = (byte) (i & 0xFF);
		return result;
	}
	
	/**
	 * @brief  transfer response data status error code to exception.
	 * */
	private void getError(byte[] data) throws ReaderException {
		// The status is byte 3 and the opcode byte 2 of the response frame. Status 0 returns
		// normally and every other status throws. The mapping depends on the opcode: ReadFlash and
		// WriteFlash have their own status tables, and every other command uses StatusE.
		byte error = data[3];
		int op = data[2];

		if (StatusE.getEnumItem(error) == StatusE.OK) {

		} else if (R902CmdCodeE.getEnumItem(op) == R902CmdCodeE.ReadFlash) {
			// Every ReadFlash status other than OK, known or not, becomes PARAMS_EORROR.
			if (RFLASH_StatusE.getEnumItem(error) == null)
				throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, error);
			switch (RFLASH_StatusE.getEnumItem(error)) {
			case ADDRESS_ERROR:
				throw new OpFailedException(
						ReaderException.ERROR.PARAMS_EORROR,
						error);
			case READLENGTH_ERROR:
				throw new OpFailedException(
						ReaderException.ERROR.PARAMS_EORROR,
						error);
			default:
				throw new OpFailedException(
						ReaderException.ERROR.PARAMS_EORROR,
						error);

			}
		} else if (R902CmdCodeE.getEnumItem(op) == R902CmdCodeE.WriteFlash) {
			// For WriteFlash, a command error maps to COMMUNICATION_DATA_EORROR and an address
			// error to PARAMS_EORROR. A flash write failure becomes HardwareAlertException, and
			// unknown codes give UNDEFINE_EORROR.
			if (WFLASH_StatusE.getEnumItem(error) == null)
				throw new OpFailedException(ReaderException.ERROR.UNDEFINE_EORROR, error);
			switch (WFLASH_StatusE.getEnumItem(error)) {
			case COMMAND_ERROR:
				throw new OpFailedException(
						ReaderException.ERROR.COMMUNICATION_DATA_EORROR,
						error);
			case ADDRESS_ERROR:
				throw new OpFailedException(
						ReaderException.ERROR.PARAMS_EORROR,
						error);
			case WFLASH_ERROR:
				throw new HardwareAlertException(
						ReaderException.ERROR.OPFAILED_EORROR,
						error);
			default:
				throw new OpFailedException(
						ReaderException.ERROR.UNDEFINE_EORROR,
						error);

			}
		} else {
			// The status byte is masked to 0..255 before lookup, so 0xFF (held by Java as -1)
			// finds HIGH_RETURN and throws HardwareAlertException. A code with no StatusE entry,
			// such as 0x40, gives UNDEFINE_EORROR.
			if (StatusE.getEnumItem(error & 0xff) == null)
				throw new OpFailedException(ReaderException.ERROR.UNDEFINE_EORROR, error);
			switch (StatusE.getEnumItem(error & 0xff)) {
			case NO_TAG_FOUND:
				throw new OpFailedException(
						ReaderException.ERROR.OPFAILED_EORROR,
						error);
			case OPTION_ERROR:
				throw new OpFailedException(
						ReaderException.ERROR.PARAMS_EORROR,
						error);
			case HIGH_RETURN:
				throw new HardwareAlertException(
						ReaderException.ERROR.HARDWAREALERT_EORROR,
						error);
			case TAG_UNSPPORTED_OR_POWER_LOW:
				throw new OpFailedException(
						ReaderException.ERROR.OPFAILED_EORROR,
						error);
			case OVER_MEMORY_OR_PC_ERROR:
				throw new OpFailedException(
						ReaderException.ERROR.OPFAILED_EORROR,
						error);
			case TAG_LOCKED:
				throw new OpFailedException(
						ReaderException.ERROR.TAG_EORROR, error);
			case OPFAILED:
				throw new OpFailedException(
						ReaderException.ERROR.OPFAILED_EORROR,
						error);
			case ONLY_WRITED_PC:
				throw new OpFailedException(
						ReaderException.ERROR.OPFAILED_EORROR,
						error);
			case PASSWORD_ERROR_OR_TAG_NO_RESPONE:
				throw new OpFailedException(
						ReaderException.ERROR.OPFAILED_EORROR,
						error);
			default:
				throw new OpFailedException(
						ReaderException.ERROR.UNDEFINE_EORROR,
						error);

			}
		}
	}
	
	/**
	 * @brief   Get network module IP and port .
	 * */
	public ReaderIpInfo GetUrlAddr() throws ReaderException {

		// Writes a fixed five-byte frame (opcode 0x18, length 0) straight to the transport and
		// reads a fixed 26-byte reply without going through SendAndRecvSlMsg. The reply's CRC is
		// therefore not checked and getError is not called; only a non-zero byte 3 is rejected.
		byte[] getcmd = new byte[] { HeaderCode, 0, 0x18, 0X1D, 0X17 };
		bstream.Write(getcmd, 0, 5);
		byte[] buffer = new byte[26];
		bstream.Read(buffer, 0, 26);
		if (buffer[3] != 0) {
			throw new OpFailedException(
					ReaderException.ERROR.COMMUNICATION_DATA_EORROR,
					"index 3 not 0");
		} else {
			// Ip address
			String ip = "";
			// IP, subnet and gateway are four bytes each at offsets 4, 8 and 12. Each byte is
			// written as an unsigned decimal followed by a dot, and the trailing dot is cut off
			// after the loop.
			for (int i = 0; i < 4; i++) {
				ip += buffer[4 + i] & 0xff;
				ip += ".";
			}
			ip = ip.substring(0, ip.length() - 1);
			// subnet
			String subnet = "";
			for (int i = 0; i < 4; i++) {
				subnet += buffer[8 + i] & 0xff;
				subnet += ".";
			}
			subnet = subnet.substring(0, subnet.length() - 1);
			// gateway

			String gateway = "";
			for (int i = 0; i < 4; i++) {
				gateway += buffer[12 + i] & 0xff;
				gateway += ".";
			}
			gateway = gateway.substring(0, gateway.length() - 1);
			// mac
			String mac = "";
			// The six MAC bytes at offsets 16 to 21 use the same dotted decimal form, for example
			// "0.17.34.51.68.85". SetUrlAddr splits that form on dots when writing it back.
			for (int i = 0; i < 6; i++) {
				mac += buffer[16 + i] & 0xff;
				mac += ".";
			}
			mac = mac.substring(0, mac.length() - 1);
			// The port is little-endian at offsets 22 and 23: bytes 0x90, 0x1F give 144 + 31 × 256
			// = 8080.
			int port = (buffer[22] & 0xff) + (buffer[23] & 0xff) * 256;
			return new ReaderIpInfo(ip, mac, subnet, gateway, port);
		}
	}
	
	/**
	 * @brief   Set network module IP and port . 
	 *
	 * @params rif:ReaderIpInfo class parameters 
	 *  
	 * */
	public void SetUrlAddr(ReaderIpInfo rif) throws ReaderException {

		// The frame is 25 bytes: header, length 20, opcode 23, IP at 3, subnet at 7, gateway at
		// 11, MAC at 15, port at 21 and CRC at 23. The length 20 is 4 + 4 + 4 + 6 + 2.
		byte[] ipsetcmd = new byte[25];
		ipsetcmd[0] = HeaderCode;
		ipsetcmd[1] = 20;
		ipsetcmd[2] = 23;
		// ip

		String[] ipbytesstr = rif.IP().split("\\.");
		byte[] ipbytes = new byte[4];
		// Each dotted part is parsed as a decimal int and cast to byte, so "192" becomes 0xC0 and
		// values above 255 wrap. A non-numeric part throws NumberFormatException, and too few
		// parts throw ArrayIndexOutOfBoundsException.
		ipbytes[0] = (byte) Integer.parseInt(ipbytesstr[0]);
		ipbytes[1] = (byte) Integer.parseInt(ipbytesstr[1]);
		ipbytes[2] = (byte) Integer.parseInt(ipbytesstr[2]);
		ipbytes[3] = (byte) Integer.parseInt(ipbytesstr[3]);
		System.arraycopy(ipbytes, 0, ipsetcmd, 3, 4);
		// subnetMask

		String[] subnetbytesstr = rif.Subnet().split("\\.");
		byte[] subnetbytes = new byte[4];
		subnetbytes[0] = (byte) Integer.parseInt(subnetbytesstr[0]);
		subnetbytes[1] = (byte) Integer.parseInt(subnetbytesstr[1]);
		subnetbytes[2] = (byte) Integer.parseInt(subnetbytesstr[2]);
		subnetbytes[3] = (byte) Integer.parseInt(subnetbytesstr[3]);
		System.arraycopy(subnetbytes, 0, ipsetcmd, 7, 4);
		// gw

		String[] gwstr = rif.GateWay().split("\\.");
		byte[] gwbytes = new byte[4];
		gwbytes[0] = (byte) Integer.parseInt(gwstr[0]);
		gwbytes[1] = (byte) Integer.parseInt(gwstr[1]);
		gwbytes[2] = (byte) Integer.parseInt(gwstr[2]);
		gwbytes[3] = (byte) Integer.parseInt(gwstr[3]);
		System.arraycopy(gwbytes, 0, ipsetcmd, 11, 4);
		// mac
		String[] macbytesstr = rif.Mac().split("\\.");
		byte[] macbytes = new byte[6];
		// The MAC must have six dotted decimal parts, the form GetUrlAddr produces.
		macbytes[0] = (byte) Integer.parseInt(macbytesstr[0]);
		macbytes[1] = (byte) Integer.parseInt(macbytesstr[1]);
		macbytes[2] = (byte) Integer.parseInt(macbytesstr[2]);
		macbytes[3] = (byte) Integer.parseInt(macbytesstr[3]);
		macbytes[4] = (byte) Integer.parseInt(macbytesstr[4]);
		macbytes[5] = (byte) Integer.parseInt(macbytesstr[5]);
		System.arraycopy(macbytes, 0, ipsetcmd, 15, 6);
		// port
		byte[] port = Functional.Int_To_bytes(rif.Port());
		// Only the first two bytes returned by Functional.Int_To_bytes are copied, so their order
		// decides the byte order of the port on the wire.
		System.arraycopy(port, 0, ipsetcmd, 21, 2);
		// calcCRC sees the non-zero length byte and covers the 20 bytes from index 3 to 22.
		byte[] crc = calcCRC(ipsetcmd);
		System.arraycopy(crc, 0, ipsetcmd, 23, 2);
		// No reply is read; the 4000 ms sleep below is the only wait before the method returns.
		bstream.Write(ipsetcmd, 0, ipsetcmd.length);

		try {
			Thread.sleep(4000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * @brief  FilterBankE enum 。
	 * */
	public enum FilterBankE {
		/**
		 * Codes placed in the low bits of a command's option byte, naming the bank the filter data
		 * targets; NoFilterBank means no filter bytes follow.
		 */
		NoFilterBank(0),
		TagIDFilterBank(1),
		TIDFilterBank(2),
		USERFilterBank(3),
		EPCFilterBank(4);
		int value;

		private FilterBankE(int c) {
			value = c;
		}
	}
	
	
	/**
	 * @brief  InventoryWay enum 。
	 * */
	public enum InventoryWay {
		/**
		 * Single is bit 0x10, ORed into the inventory option byte on top of the filter bank code;
		 * Mulit adds nothing.
		 */
		Single(0x10),
		Mulit(0x00);
		int value;
		private InventoryWay(int c) {
			value = c;
		}
	}
	
	
	/**
	 * @brief  MetadataFlagE enum 。
	 * */
	public enum MetadataFlagE {
		/**
		 * These bit values match the bits R902MetadataFlag decodes: read count 0x01, RSSI 0x02,
		 * antenna ID 0x04, frequency 0x08.
		 */
		MetadataFlag_TagReadCount(0x0001),
		MetadataFlag_RSSI(0x0002),
		MetadataFlag_AntenaID(0x0004),
		MetadataFlag_Frequency(0x0008);
		int value;

		private MetadataFlagE(int c) {
			value = c;
		}
	}
	
	/**
	 * @brief  OpType enum 。
	 * */
	public enum OpType {
		/**
		 * Picks the payload layout that R902OpSendData.To_CmdData writes.
		 */
		WriteEPC,
		WrtieBank,
		ReadBank,
		LockBank,
		KillTag;
		 
	}
	
	/**
	 * @brief  R902AntsUse class .
	 * */
	public class R902AntsUse {

		/**
		 * Returns a copy of the stored array. Like the other non-enum nested classes here,
		 * R902AntsUse is an inner class, so creating one needs an r902Command instance.
		 */
		public int[] Ants() {
			return ants.clone();
		}
		int[] ants;
		public R902AntsUse(int[] useants) {
			// Stores the given array itself, so later changes to that array show through Ants().
			ants = useants;
		}

		public R902AntsUse(byte[] antbyte) {
			// Decodes a two-byte antenna mask into antenna numbers in ascending order. Bits 0 to 7
			// of antbyte[1] are antennas 1 to 8, and bits 0 to 7 of antbyte[0] are antennas 9 to
			// 16, so {0x01, 0x05} gives {1, 3, 9}. The byte shift keeps the sign, but only the
			// eight low bits are ever tested, so bit 7 is still read correctly.
			List<Integer> lants = new ArrayList<Integer>();
			byte temp = antbyte[1];
			for (int i = 0; i < 8; i++) {
				if ((temp & 1) == 1) {
					lants.add(1 + i);
				}
				temp = (byte) (temp >> 1);
			}
			temp = antbyte[0];
			for (int i = 0; i < 8; i++) {
				if ((temp & 1) == 1) {
					lants.add(9 + i);
				}
				temp = (byte) (temp >> 1);
			}
			ants = CollectionTointArray(lants);
		}

		public byte[] To_CmdData() {
			// Sets one bit per antenna: 1 to 8 go into cmds[0] and 9 to 16 into cmds[1], so {1, 3,
			// 9} gives {0x05, 0x01}. The first number above 16 ends the loop, and the numbers
			// after it are left out.
			byte[] cmds = new byte[2];
			for (int i = 0; i < ants.length; i++) {
				if (ants[i] <= 8) {
					cmds[0] = (byte) (cmds[0] | (1 << (ants[i] - 1)));
				} else if (ants[i] > 8 && ants[i] <= 16) {
					cmds[1] = (byte) (cmds[1] | (1 << (ants[i] - 9)));
				} else {
					break;
				}

			}
			return cmds;
		}
	}
	
	/**
	 * @brief  R902CheckFlashSendData class .
	 * */
	public class R902CheckFlashSendData {
		public R902CheckFlashSendData(int address, byte[] data)
				throws ReaderException {
			// data.length / 4 is never negative, so only more than 32 four-byte groups are
			// rejected: 128 bytes pass and 132 fail. A length not divisible by 4 is accepted; its
			// leftover bytes go into the sums but not into plength.
			if (data.length / 4 < 0 || data.length / 4 > 32) {
				throw new ReaderException(
						ReaderException.ERROR.PARAMS_EORROR,
						"Flash address");
			}
			plength = data.length / 4;
			paddress = address;
			// The check value is four column sums. Every fourth byte starting at offset 0, 1, 2 or
			// 3 is added to data1, data2, data3 or data4, and only the low byte of each sum is
			// kept. {1, 2, 3, 4, 5, 6, 7, 8} gives {6, 8, 10, 12}. Bytes are added signed, but
			// keeping the low eight bits gives the same result as unsigned addition.
			for (int i = 0; i < data.length; i++) {
				if (i % 4 == 0) {
					data1 += data[i];
				} else if (i % 4 == 1) {
					data2 += data[i];
				} else if (i % 4 == 2) {
					data3 += data[i];
				} else if (i % 4 == 3) {
					data4 += data[i];
				}
			}
			crc = new byte[4];
			crc[0] = ((byte) (data1 & 0xff));
			crc[1] = ((byte) (data2 & 0xff));
			crc[2] = ((byte) (data3 & 0xff));
			crc[3] = ((byte) (data4 & 0xff));

		}

		int paddress;
		int plength;
		int data1;
		int data2;
		int data3;
		int data4;
		byte[] crc;

		public byte[] To_CmdData() {
			// The payload is 12 bytes: address and length as four little-endian bytes each
			// (IntToByteArray output reversed), then the four check bytes. Address 0x12345678 is
			// sent as 78 56 34 12.
			List<Byte> arrbytedata = new ArrayList<Byte>();
			List<Byte> temp;
			byte[] adds = IntToByteArray(paddress);
			temp = Arrays.asList(Get_ByteArrary(adds));
			Collections.reverse(temp);
			arrbytedata.addAll(temp);
			byte[] len = IntToByteArray(plength);
			temp = Arrays.asList(Get_ByteArrary(len));
			Collections.reverse(temp);
			arrbytedata.addAll(temp);
			temp = Arrays.asList(Get_ByteArrary(crc));
			arrbytedata.addAll(temp);

			return CollectionTobyteArray(arrbytedata);
		}

		public Byte[] To_CmdData_Byte() {
			byte[] tempb = To_CmdData();
			Byte[] backb = new Byte[tempb.length];
			for (int i = 0; i < tempb.length; i++) {
				backb[i] = tempb[i];
			}
			return backb;
		}

	}
	
	
	/**
	 * @brief  R902CmdCodeE enum .
	 * */
	public enum R902CmdCodeE {
		WriteFlash(1),
		ReadFlash(2),
		CheckFlash(3),
		ReadyWriteFlash(4),
		ClosePwdElarger(6),
		OpenPwdElarger(7),
		RFPwdSet(15),
		FrequencySelect(16),
		CustomFrequencySelect(17),
		SetSession(19),
		SetAnt(20),
		GetAntSetVal(21),
		GetConnetedAnt(22),
		SingleTagInventry(33),
		MuliteTagInventry(34),
		WriteEPC(35),
		WriteTagMem(36),
		LockTag(37),
		KillTag(38),
		ReadTagMem(40),
		FetchTag(41),
		ModuleReset(14),
		GetModulePwdElarger(64),
		GetRFPower(65),
		GetCurrentFrequency(66),
		GetCurrentSession(67),
		GetVersion(68),
		CarrytoProgram(69),
		SetIO(80),
		GetIOStatus(81);
		 
		int value;
		static Map<Integer, R902CmdCodeE> hash = new HashMap<Integer, R902CmdCodeE>();

		private R902CmdCodeE(int c) {value = c;}

		private static void initEnumHash() {
			for (R902CmdCodeE rse : R902CmdCodeE.values()) {
				hash.put(rse.value, rse);
			}
		}

		public static R902CmdCodeE getEnumItem(int value) {
			// The value map is filled on the first lookup. An unknown code returns null, which
			// matches no constant in getError's comparisons.
			if (hash.size() == 0) {
				initEnumHash();
			}

			return hash.get(value);
		}
	}
	
	
	/**
	 * @brief  R902DataCmdReturn class .
	 * */
	public class R902DataCmdReturn {

		public StatusE Status() {
			return StatusE.getEnumItem(status);
		}

		public int DataLength() {
			return datalength;
		}

		public byte SData() {
			return sdata;
		}

		public byte[] Data() {
			return data;
		}

		private int headercode;
		private int datalength;
		/**
		 * -1 matches no StatusE code, so Status() returns null until GetData has parsed a frame.
		 */
		private int status = -1;
		private int command;
		private byte[] cmdcrc;

		private byte[] data;
		private byte sdata;
		private boolean onebyte;

		public void GetData(byte[]  cmddata) {

			// Parses a full response frame: the length is byte 1 read as unsigned, the opcode byte
			// 2, the status byte 3, the payload starts at byte 4 and the CRC is the last two
			// bytes. A one-byte payload is kept both as sdata and as a one-element data array; an
			// empty payload leaves data null.
			cmdcrc = new byte[2];
			headercode = cmddata[0];
			datalength = cmddata[1] & 0xff;
			command = cmddata[2];
			status = cmddata[3];
			if (datalength == 1) {
				sdata = cmddata[4];
				data = new byte[1];
				data[0] = sdata;
				onebyte = true;
			} else if (datalength > 1) {
				data = new byte[datalength];
				System.arraycopy(cmddata, 4, data, 0, datalength);
				onebyte = false;
			} else {
				sdata = 0;
				data = null;
			}
			cmdcrc[0] = cmddata[cmddata.length - 2];
			cmdcrc[1] = cmddata[cmddata.length - 1];
		}

	}
	
	/**
	 * @brief  R902FetTags class .
	 * */
	public class R902FetTags {

		int option;
		R902MetadataFlag r902metaflag;

		public R902FetTags(int metaflag) {
			r902metaflag = new R902MetadataFlag(metaflag);
		}

		public byte[] To_CmdData() {
			// The payload is three bytes: the metadata flags big-endian, then a zero byte.
			List<Byte> al = new ArrayList<Byte>();
			List<Byte> temp = Arrays.asList(r902metaflag.To_CmdData_Byte());
			al.addAll(temp);
			al.add((byte) 0);
			return CollectionTobyteArray(al);
		}

		public Byte[] To_CmdData_Byte() {
			byte[] tempb = To_CmdData();
			Byte[] backb = new Byte[tempb.length];
			for (int i = 0; i < tempb.length; i++) {
				backb[i] = tempb[i];
			}
			return backb;
		}

	}
	
	
	/**
	 * @brief  R902Filter class .
	 * */
	public class R902Filter {
		FilterBankE fbank;
		int startaddr;
		byte[] selectdata;
		int selectdatalength;

		public R902Filter(byte[] tagid, int bitlength) {
			// Tag ID filter with its start address fixed at 32.
			fbank = FilterBankE.TagIDFilterBank;
			startaddr = 32;
			selectdata = tagid;
			selectdatalength = bitlength;
		}

		public R902Filter(FilterBankE pbank, int bitstraddr, byte[] pfilterdata,
				int bitlength) {
			fbank = pbank;
			startaddr = bitstraddr;
			selectdata = pfilterdata;
			selectdatalength = bitlength;
		}

		public R902Filter(Gen2.Gen2TagFilter g2filter) throws OpFailedException {

			// A null Gen2 filter means no filtering. An inverted filter or the RESERVED bank is
			// rejected with OpFailedException before any field is set.
			if (g2filter == null) {
				fbank = FilterBankE.NoFilterBank;
			} else {
				if (g2filter.invert) {
					throw new OpFailedException(
							ReaderException.ERROR.PARAMS_EORROR,
							"invert unsupported");
				}
				switch ((Gen2.MemBankE) g2filter.GetAttribe()) {
				case RESERVED:
					throw new OpFailedException(
							ReaderException.ERROR.PARAMS_EORROR,
							"RESERVED unsupported");
				case EPC:
					fbank = FilterBankE.EPCFilterBank;
					break;
				case TID:
					fbank = FilterBankE.TIDFilterBank;
					break;
				case USER:
					fbank = FilterBankE.USERFilterBank;
					break;
				default:
					break;
				}

				startaddr = g2filter.Filteraddress();
				selectdatalength = g2filter.Filterlength();
				selectdata = g2filter.FilterData();
			}

		}

		public Gen2.Gen2TagFilter To_ModuleTech_Type() {

			// NoFilterBank maps back to null. TID and USER keep their bank, and every other code,
			// including TagIDFilterBank, becomes an EPC filter.
			Gen2.MemBankE bank = Gen2.MemBankE.EPC;

			switch (fbank) {
			case NoFilterBank:
				return null;
			case TIDFilterBank:
				bank = Gen2.MemBankE.TID;
				break;
			case USERFilterBank:
				bank = Gen2.MemBankE.USER;
				break;
			default:
				break;
			}
			return new Gen2.Gen2TagFilter(bank, startaddr,
					selectdata, selectdatalength);
		}

		public FilterBankE FBank() {
			return fbank;
		}

		public byte[] To_CmdData() throws OpFailedException {
			if (fbank == FilterBankE.NoFilterBank) {
				return new byte[0];
			}
			// The filter byte count is the bit length rounded up to whole bytes, with a minimum of
			// one: 12 bits need 2, 96 need 12, and 0 bits still send 1. The payload is a
			// big-endian start address, the bit length as one byte, then those bytes, so 96 bits
			// give 17 bytes. A bit length over 255 wraps in the length byte.
			int bytel = (selectdatalength % 8 == 0) ? selectdatalength / 8 : (selectdatalength / 8 + 1);
			if (bytel == 0) {
				bytel += 1;
			}
			byte[] filtercmdata = new byte[5 + bytel];

			// selectdata may be longer than needed; only its first bytel bytes are sent.
			if (selectdata.length < bytel) {
				throw new OpFailedException(
						ReaderException.ERROR.PARAMS_EORROR,
						"filter data lengh error");
			}
			filtercmdata[0] = (byte) ((startaddr & 0xff000000) >> 24);
			filtercmdata[1] = (byte) ((startaddr & 0x00ff0000) >> 16);
			filtercmdata[2] = (byte) ((startaddr & 0x0000ff00) >> 8);
			filtercmdata[3] = (byte) (startaddr & 0xff);

			filtercmdata[4] = (byte) selectdatalength;
			for (int i = 0; i < bytel; i++) {
				filtercmdata[i + 5] = selectdata[i];
			}
			return filtercmdata;
		}
	}
	
	/**
	 * @brief  R902Frequency class .
	 * */
	public class R902Frequency {
		int[] frequency;

		public R902Frequency(int[] fre) {
			frequency = fre;
		}

		public void Sort(R902Frequency r902f) {
			// Sorts r902f's array in place in ascending order; this instance's array changes only
			// if r902f is this. Every pair of indexes is visited and swapped when the first holds
			// the smaller value: [3, 1, 2] becomes [1, 3, 2] and then [1, 2, 3]. The constructor
			// keeps the caller's array, so the caller sees the new order.
			int[] array = r902f.frequency;
			int xIndex;
			int yIndex;
			int tmpIntValue = 0;
			for (xIndex = 0; xIndex < array.length; xIndex++) {
				for (yIndex = 0; yIndex < array.length; yIndex++) {
					if (array[xIndex] < array[yIndex]) {
						tmpIntValue = array[xIndex];
						array[xIndex] = array[yIndex];
						array[yIndex] = tmpIntValue;
					}
				}
			}
			r902f.frequency = array;
		}

		public byte[] To_CmdData() {
			// The payload is a count byte followed by each frequency as four big-endian bytes, so
			// two frequencies take 9 bytes. The count wraps above 255.
			byte[] frecmdata = new byte[1 + frequency.length * 4];
			frecmdata[0] = (byte) frequency.length;
			for (int i = 0; i < frequency.length; i++) {
				frecmdata[i * 4 + 1] = (byte) ((frequency[i] & 0xff000000) >> 24);
				frecmdata[i * 4 + 2] = (byte) ((frequency[i] & 0x00ff0000) >> 16);
				frecmdata[i * 4 + 3] = (byte) ((frequency[i] & 0x0000ff00) >> 8);
				frecmdata[i * 4 + 4] = (byte) (frequency[i] & 0xff);
			}
			return frecmdata;
		}

		public Byte[] To_CmdData_Byte() {
			byte[] tempb = To_CmdData();
			Byte[] backb = new Byte[tempb.length];
			for (int i = 0; i < tempb.length; i++) {
				backb[i] = tempb[i];
			}
			return backb;
		}

	}
	
	
	/**
	 * @brief  R902GPIO class .
	 * */
	public class R902GPIO {
		/**
		 * Input levels as a 16-bit mask, bit 0 for pin 1. Only the byte[] constructor fills it.
		 */
		short gpis;

		public short GPIs() {
			return gpis;
		}

		public boolean Getthis(int i) throws ReaderException {
			// i is a zero-based bit index from 0 to 15, so Getthis(0) reads the pin that
			// To_ModuleTech_Type reports as ID 1.
			if (i < 0 || i > 15) {
				throw new ReaderException(
						ReaderException.ERROR.PARAMS_EORROR,
						"gpio:0-15");
			}
			int mask = 0x01;
			for (int j = 0; j < i; j++) {
				mask = mask << 1;
			}
			if ((gpis & mask) != 0) {

				return true;
			} else {
				return false;
			}

		}
		
		short psetflg;

		public R902GPIO(int position, boolean value) {
			// position is one-based: position 3 sets psetflg to 0x04, and gpos becomes 0x04 when
			// value is true or 0 otherwise. A position of 1 or less leaves the mask at 0x01.
			psetflg = 0x01;
			for (int i = 1; i < position; i++) {
				psetflg = (short) (psetflg << 0x01);
			}
			if (value) {
				gpos = psetflg;
			} else {
				gpos = 0;
			}
		}
		
		short gpos;

		public R902GPIO(GPioPin[] gpostate) {
			// psetflg collects a bit for each listed pin, and values a bit for each pin that is
			// high, both at bit ID − 1. Pin 1 high and pin 3 low give psetflg 0x05 and gpos 0x01.
			// psetflg starts from its default of 0.
			int values = 0x0000;
			for (int i = 0; i < gpostate.length; i++) {
				int bit = 1 << (gpostate[i].ID() - 1);
				psetflg |= bit;
				if (gpostate[i].High()) {
					values |= bit;
				}
			}
			gpos = (short) values;
		}

		public R902GPIO(int values) {
			gpos = (short) values;
			// Marks all 16 outputs to be set; 0xffff stored in a short is -1.
			psetflg |= 0xffff;
		}

		public R902GPIO(byte[] data) throws OpFailedException {
			// Two big-endian bytes become the input mask; any other length throws
			// OpFailedException.
			gpis = ReverseToShort(data);
		}

		public byte[] To_CmdData() {
			// The payload is four bytes: the set mask, then the output levels, each big-endian.
			byte[] cmdbytes = new byte[4];
			cmdbytes[0] = (byte) ((psetflg & 0xff00) >> 8);
			cmdbytes[1] = (byte) (psetflg & 0xff);
			cmdbytes[2] = (byte) ((gpos & 0xff00) >> 8);
			cmdbytes[3] = (byte) (gpos & 0xff);
			return cmdbytes;

		}

		public Byte[] To_CmdData_Byte() {
			byte[] tempb = To_CmdData();
			Byte[] backb = new Byte[tempb.length];
			for (int i = 0; i < tempb.length; i++) {
				backb[i] = tempb[i];
			}
			return backb;
		}

		public GPioPin[] To_ModuleTech_Type() {
			// Expands the input mask into 16 pins with IDs 1 to 16; pin j + 1 is high when bit j
			// of gpis is set.
			GPioPin[] Mtgpi = new GPioPin[16];

			for (int j = 0; j < 16; j++) {
				int mask = 0x01 << j;
				Mtgpi[j] = new GPioPin(j + 1,
						(gpis & mask) != 0);
			}
			return Mtgpi;
		}
	}
	
	
	/**
	 * @brief  R902InventoryRevData class .
	 * */
	public class R902InventoryRevData {

		public int TagCount() {
			return tagcnt;
		}

		byte option;
		short antflag;
		int tagcnt;

		public R902InventoryRevData(byte[] data) {
			// Byte 0 is the option, bytes 1 and 2 the big-endian antenna mask, and byte 3 the tag
			// count, read as a signed byte.
			option = data[0];
			byte[] af = new byte[2];
			System.arraycopy(data, 1, af, 0, 2);
			antflag = (short) ((af[0] & 0xff) << 8 | (af[1] & 0xff));
			tagcnt = data[3];
		}
	}
	
	
	/**
	 * @brief  R902InventorySendData class .
	 * */
	public class R902InventorySendData {

		public R902InventorySendData(int ptimeout, R902Filter rfilter,
				R902MetadataFlag rmf) {
			timeout = ptimeout;
			if (rfilter == null) {
				// Without a filter, the option byte is NoFilterBank's 0; with one, it is the
				// filter's bank code.
				option = FilterBankE.NoFilterBank.value;
			} else {
				option = rfilter.FBank().value;
			}
			r902filter = rfilter;
			r902metaflag = rmf;
		}

		public R902InventorySendData(int ptimeout, R902Filter rfilter,
				R902MetadataFlag rmf, int pantflag, InventoryWay singleop) {
			timeout = ptimeout;
			// The inventory way and the filter bank share one option byte: Single 0x10 with
			// EPCFilterBank 4 gives 0x14.
			option = singleop.value;
			if (rfilter == null) {
				option |= FilterBankE.NoFilterBank.value;
			} else {
				option |= rfilter.FBank().value;
			}
			r902filter = rfilter;
			antflag = (short) pantflag;
			r902metaflag = rmf;
		}

		public R902InventorySendData(int ptimeout, R902Filter rfilter) {
			timeout = ptimeout;
			r902filter = rfilter;
			if (rfilter == null) {
				option = FilterBankE.NoFilterBank.value;
			} else {
				option = rfilter.FBank().value;
			}

			r902metaflag = null;
		}

		public R902InventorySendData(int ptimeout) {
			timeout = ptimeout;
			r902filter = null;
			r902metaflag = null;
			option = FilterBankE.NoFilterBank.value;
		}
		
		R902Filter r902filter;
		int timeout;
		int option;
		short antflag;
		R902MetadataFlag r902metaflag;

		public byte[] To_CmdData() throws OpFailedException {
			List<Byte> arrbytedata = new ArrayList<Byte>();
			List<Byte> temp;
			Byte[] timebytes = new Byte[2];
			// Payload: the timeout as two big-endian bytes (only its low 16 bits), the option
			// byte, two zero bytes, then the two metadata flag bytes and the filter bytes when
			// each is present. A timeout of 1000 is sent as 03 E8; with neither metadata nor
			// filter the payload is 5 bytes.
			timebytes[0] = (byte) ((timeout & 0xff00) >> 8);
			timebytes[1] = (byte) (timeout & 0xff);
			temp = Arrays.asList(timebytes);
			arrbytedata.addAll(temp);

			arrbytedata.add((byte) option);
			arrbytedata.add((byte) 0);
			arrbytedata.add((byte) 0);

			if (r902metaflag != null) {
				temp = Arrays.asList(Get_ByteArrary(r902metaflag.To_CmdData()));
				arrbytedata.addAll(temp);
			}

			if (r902filter != null) {
				temp = Arrays.asList(Get_ByteArrary(r902filter.To_CmdData()));
				arrbytedata.addAll(temp);
			}

			return CollectionTobyteArray(arrbytedata);
		}

		public Byte[] To_CmdData_Byte() throws OpFailedException {
			byte[] tempb = To_CmdData();
			Byte[] backb = new Byte[tempb.length];
			for (int i = 0; i < tempb.length; i++) {
				backb[i] = tempb[i];
			}
			return backb;
		}

		    
	}
	
	
	/**
	 * @brief  R902MetadataFlag class .
	 * */
	public class R902MetadataFlag {
		int metadataflag;
		boolean tagreadcount;
		boolean rssi;
		boolean antenaid;
		boolean frequency;
		int metadatalength;

		public int MetaDataLenth() {
			return metadatalength;
		}

		public boolean TagReadDataCount() {
			return tagreadcount;
		}

		public boolean Rssi() {
			return rssi;
		}

		public boolean AntennaID() {
			return antenaid;
		}

		public boolean Frequency() {
			return frequency;
		}

		private void Sign_MetaH() {
			// Tests bits 0x08, 0x04, 0x02 and 0x01 of the flag and adds the size of each selected
			// field: frequency 4, antenna ID 1, RSSI 1, read count 2. Flag 0x0F gives 8 bytes and
			// 0x03 gives 3. Higher bits are ignored.
			int hbit = 0x08;
			metadatalength = 0;
			for (int i = 0; i < 4; i++) {
				int bit = hbit >> i;
				int sign = metadataflag & bit;
				switch (i) {
				case 0:
					if (sign > 0) {
						frequency = true;
						metadatalength += 4;
					} else {
						frequency = false;
					}
					break;
				case 1:
					if (sign > 0) {
						antenaid = true;
						metadatalength += 1;
					} else {
						antenaid = false;
					}
					break;
				case 2:
					if (sign > 0) {
						rssi = true;
						metadatalength += 1;
					} else {
						rssi = false;
					}
					break;
				case 3:
					if (sign > 0) {
						tagreadcount = true;
						metadatalength += 2;
					} else {
						tagreadcount = false;
					}
					break;
				default:
					break;
				}
			}
		}

		public R902MetadataFlag(int mflag) {
			metadataflag = mflag;
			Sign_MetaH();
		}

		public R902MetadataFlag(byte[] mflagbyte)
				throws OpFailedException {
			// Two big-endian bytes. A value from 0x8000 up is negative after sign extension, but
			// only its low four bits are tested.
			metadataflag = ReverseToShort(mflagbyte);
			Sign_MetaH();
		}

		public byte[] To_CmdData() {
			byte[] mflagcmdata = new byte[2];

			// Written out big-endian as two bytes.
			mflagcmdata[1] = (byte) (metadataflag & 0xff);
			mflagcmdata[0] = (byte) ((metadataflag & 0xff00) >> 8);
			return mflagcmdata;
		}

		public Byte[] To_CmdData_Byte() {
			byte[] tempb = To_CmdData();
			Byte[] backb = new Byte[tempb.length];
			for (int i = 0; i < tempb.length; i++) {
				backb[i] = tempb[i];
			}
			return backb;
		}
	}
	
	
	/**
	 * @brief  R902OpSendData class .
	 * */
	public class R902OpSendData {

		public R902OpSendData(int readtimeout, Gen2.MemBankE readbank,
				int readstartblck, int readblkcnt, R902Filter readrfilter,
				R902MetadataFlag readrmf, byte[] readpassword) {
			// ReadBank request; its option byte carries only the filter bank code.
			ot = OpType.ReadBank;
			bank = readbank;
			timeout = readtimeout;
			startblk = readstartblck;
			blkcnt = readblkcnt;
			if (readrfilter == null) {
				option = FilterBankE.NoFilterBank.value;
			} else {
				option = readrfilter.FBank().value;
			}
			r902filter = readrfilter;
			r902metaflag = readrmf;
			password = readpassword;

		}

		public R902OpSendData(int initimeout, byte[] epcdata,
				R902Filter initrfilter, R902MetadataFlag initrmf,
				byte[] initpassword, WriteWayE wwe) {
			// WriteEPC always starts at block 2. The WriteWayE value is ORed into the option byte,
			// so BlockWrite 0x80 with an EPC filter 4 gives 0x84.
			ot = OpType.WriteEPC;
			timeout = initimeout;
			startblk = 2;
			blkcnt = epcdata.length;
			if (initrfilter == null) {
				option = FilterBankE.NoFilterBank.value;

			} else {
				option = initrfilter.FBank().value;
			}
			option |= (byte) wwe.value;

			r902filter = initrfilter;
			r902metaflag = initrmf;
			password = initpassword;
			data = epcdata;
		}

		public R902OpSendData(int writetimeout, Gen2.MemBankE writebank,
				int writestartblck, byte[] wdata, R902Filter writerfilter,
				R902MetadataFlag writermf, byte[] writepassword, WriteWayE wwe) {
			// Bank write: the count byte sent is derived from data in To_CmdData, not from
			// datalength.
			ot = OpType.WrtieBank;
			timeout = writetimeout;
			startblk = writestartblck;
			bank = writebank;
			if (writerfilter == null) {
				option = FilterBankE.NoFilterBank.value;

			} else {
				option = writerfilter.FBank().value;
			}
			option |= (byte) wwe.value;

			r902filter = writerfilter;
			r902metaflag = writermf;
			password = writepassword;
			data = wdata;
			datalength = wdata.length;
		}

		public R902OpSendData(int locktimeout, R902Filter lockrfilter,
				byte[] lockpassword, short lockmask, short lockaction) {
			ot = OpType.LockBank;
			timeout = locktimeout;
			if (lockrfilter == null) {
				option = FilterBankE.NoFilterBank.value;

			} else {
				option = lockrfilter.FBank().value;
			}
			r902filter = lockrfilter;
			password = lockpassword;
			mask = lockmask;
			action = lockaction;
		}

		public R902OpSendData(int killtimeout, R902Filter killrfilter,
				byte[] killpassword) {
			ot = OpType.KillTag;
			timeout = killtimeout;
			if (killrfilter == null) {
				option = FilterBankE.NoFilterBank.value;

			} else {
				option = killrfilter.FBank().value;
			}
			r902filter = killrfilter;
			password = killpassword;
		}
		
		OpType ot;
		R902Filter r902filter;
		int timeout;
		int option;
		short antflag;
		R902MetadataFlag r902metaflag;
		byte[] password;
		int datalength;
		byte[] data;
		Gen2.MemBankE bank;
		int startblk;
		int blkcnt;
		short mask;
		short action;

		public byte[] To_CmdData() throws OpFailedException {
			List<Byte> arrbytedata = new ArrayList<Byte>();
			List<Byte> temp;
			// Every layout starts with the same five bytes: the timeout big-endian (low 16 bits),
			// the option byte and two zero bytes; ot then picks the rest. password is read for
			// every layout, so a null password throws NullPointerException.
			Byte[] timebytes = new Byte[2];
			timebytes[0] = (byte) ((timeout & 0xff00) >> 8);
			timebytes[1] = (byte) (timeout & 0xff);
			temp = Arrays.asList(timebytes);
			arrbytedata.addAll(temp);

			arrbytedata.add((byte) option);
			arrbytedata.add((byte) 0);
			arrbytedata.add((byte) 0);

			switch (ot) {
			case WriteEPC:
				if (r902metaflag != null) {
					temp = Arrays.asList(r902metaflag.To_CmdData_Byte());
					arrbytedata.addAll(temp);
				}
				// The count byte is data.length / 2, the number of two-byte words. An odd length
				// drops the half word from the count, but every data byte is still sent. A 12-byte
				// EPC with a 4-byte password and no metadata or filter makes 5 + 1 + 12 + 4 = 22
				// bytes.
				arrbytedata.add((byte) (data.length / 2));
				temp = Arrays.asList(Get_ByteArrary(data));
				arrbytedata.addAll(temp);
				temp = Arrays.asList(Get_ByteArrary(password));
				arrbytedata.addAll(temp);

				if (r902filter != null) {
					temp = Arrays
							.asList(Get_ByteArrary(r902filter.To_CmdData()));
					arrbytedata.addAll(temp);
				}
				break;
			case WrtieBank:

				if (r902metaflag != null) {
					temp = Arrays.asList(r902metaflag.To_CmdData_Byte());
					arrbytedata.addAll(temp);
				}
				// After the common header, a bank write sends metadata flags if present, then the
				// word count, data, bank, four-byte big-endian start block, password and filter.
				arrbytedata.add((byte) (data.length / 2));
				temp = Arrays.asList(Get_ByteArrary(data));
				arrbytedata.addAll(temp);
				// The bank byte is the ordinal of the Gen2.MemBankE constant, so reordering that
				// enum's constants changes what is sent.
				arrbytedata.add((byte) bank.ordinal());
				Byte[] waddrbyte = new Byte[4];
				waddrbyte[0] = (byte) ((startblk & 0xff000000) >> 24);
				waddrbyte[1] = (byte) ((startblk & 0x00ff0000) >> 16);
				waddrbyte[2] = (byte) ((startblk & 0x0000ff00) >> 8);
				waddrbyte[3] = (byte) (startblk & 0xff);
				temp = Arrays.asList(waddrbyte);
				arrbytedata.addAll(temp);
				temp = Arrays.asList(Get_ByteArrary(password));
				arrbytedata.addAll(temp);

				if (r902filter != null) {
					temp = Arrays
							.asList(Get_ByteArrary(r902filter.To_CmdData()));
					arrbytedata.addAll(temp);
				}
				break;
			case ReadBank:
				if (r902metaflag != null) {
					temp = Arrays.asList(Get_ByteArrary(r902metaflag
							.To_CmdData()));
					arrbytedata.addAll(temp);
				}
				// A read sends no data: bank ordinal, four-byte big-endian start block, block
				// count byte, password, then the filter.
				arrbytedata.add((byte) bank.ordinal());
				Byte[] addrbyte = new Byte[4];
				addrbyte[0] = (byte) ((startblk & 0xff000000) >> 24);  
				addrbyte[1] = (byte) ((startblk & 0x00ff0000) >> 16);
				addrbyte[2] = (byte) ((startblk & 0x0000ff00) >> 8); 
				addrbyte[3] = (byte) (startblk & 0xff);
				temp = Arrays.asList(addrbyte);
				arrbytedata.addAll(temp);
				arrbytedata.add((byte) blkcnt);
				temp = Arrays.asList(Get_ByteArrary(password));
				arrbytedata.addAll(temp);

				if (r902filter != null) {
					temp = Arrays
							.asList(Get_ByteArrary(r902filter.To_CmdData()));
					arrbytedata.addAll(temp);
				}
				break;
			case LockBank:

				// Lock payload after the common header: password, then mask and action as two
				// big-endian bytes each, then the filter.
				temp = Arrays.asList(Get_ByteArrary(password));
				arrbytedata.addAll(temp);
				Byte[] maskbyte = new Byte[2];
				maskbyte[0] = (byte) ((mask & 0xff00) >> 8);
				maskbyte[1] = (byte) (mask & 0xff);
				temp = Arrays.asList(maskbyte);
				arrbytedata.addAll(temp);
				Byte[] actionbyte = new Byte[2];
				actionbyte[0] = (byte) ((action & 0xff00) >> 8);
				actionbyte[1] = (byte) (action & 0xff);
				temp = Arrays.asList(actionbyte);
				arrbytedata.addAll(temp);
				if (r902filter != null) {
					temp = Arrays
							.asList(Get_ByteArrary(r902filter.To_CmdData()));
					arrbytedata.addAll(temp);
				}
				break;
			case KillTag:
				temp = Arrays.asList(Get_ByteArrary(password));
				arrbytedata.addAll(temp);
				// Kill sends the password, one zero byte, then the filter.
				arrbytedata.add((byte) 0);
				if (r902filter != null) {
					temp = Arrays
							.asList(Get_ByteArrary(r902filter.To_CmdData()));
					arrbytedata.addAll(temp);
				}

				break;
			default:

				break;

			}

			return CollectionTobyteArray(arrbytedata);
		}

		public Byte[] To_CmdData_Byte() throws OpFailedException {
			byte[] tempb = To_CmdData();
			Byte[] backb = new Byte[tempb.length];
			for (int i = 0; i < tempb.length; i++) {
				backb[i] = tempb[i];
			}
			return backb;
		}
	}
	
	
	/**
	 * @brief  R902PassWord class .
	 * */
	public class R902PassWord {

		public byte[] PassWord() {
			return password;
		}

		int upwd;
		byte[] password;

		public R902PassWord(int pwd) {
			upwd = pwd;
			password = new byte[4];
			
			// Big-endian: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
			password[0] = (byte) ((pwd & 0xff000000) >> 24);
			password[1] = (byte) ((pwd & 0x00ff0000) >> 16);
			password[2] = (byte) ((pwd & 0x0000ff00) >> 8);
			password[3] = (byte) (pwd & 0xff);
			 
		}
	}
	
	/**
	 * @brief  R902Power class .
	 * */
	public class R902Power {

		public int Power() {
			return power * 100;
		}

		int power;

		public R902Power(int pow) {
			// Stored in hundreds using integer division, so 3050 becomes 30 and Power() then
			// reports 3000.
			power =   pow / 100;
		}

		public R902Power(byte cmd) {
			// A raw byte from the module is stored as it is, already in the unit that To_CmdData
			// sends.
			power = cmd;
		}

		public byte[] To_CmdData() {
			byte[] powercmdata = new byte[1];
			powercmdata[0] = (byte) power;
			return powercmdata;
		}

		public Byte[] To_CmdData_Byte() {
			byte[] tempb = To_CmdData();
			Byte[] backb = new Byte[tempb.length];
			for (int i = 0; i < tempb.length; i++) {
				backb[i] = tempb[i];
			}
			return backb;
		}

	}
	
	
	/**
	 * @brief  R902ReadFlashSendData class .
	 * */
	public class R902ReadFlashSendData {

		public R902ReadFlashSendData(int address, int length) {
			paddress = address;
			// The length is kept in one byte, so 300 becomes 44.
			plength = (byte) length;
		}
		
		int paddress;
		byte plength;

		public byte[] To_CmdData() {

			List<Byte> arrbytedata = new ArrayList<Byte>();
			List<Byte> temp;
			// The address goes out big-endian here, unlike in the check and write flash payloads:
			// 0x12345678 is sent as 12 34 56 78, followed by the length byte.
			byte[] adds = IntToByteArray(paddress);
			temp = Arrays.asList(Get_ByteArrary(adds));
			arrbytedata.addAll(temp);
			arrbytedata.add(plength);
			return CollectionTobyteArray(arrbytedata);
		}

		public Byte[] To_CmdData_Byte() {
			byte[] tempb = To_CmdData();
			Byte[] backb = new Byte[tempb.length];
			for (int i = 0; i < tempb.length; i++) {
				backb[i] = tempb[i];
			}
			return backb;
		}

	}
	
	
	/**
	 * @brief  R902ReadMemOpRevData class .
	 * */
	public class R902ReadMemOpRevData {

		public boolean SendEnd() {
			return sendend;
		}

		public byte[] ReadData() {
			return readata;
		}

		public short[] To_UReadData() {
			// Packs bytes in big-endian pairs; an odd final byte fills the high half. {0x12, 0x34,
			// 0x56} gives {0x1234, 0x5600}. {0xFF, 0x01} gives 0xFF01, because the short cast cuts
			// off the sign-extended high part and the low byte is masked.
			int l = (readata.length % 2 == 0) ? readata.length / 2 : readata.length / 2 + 1;
			short[] udata = new short[l];
			 
			for (int i = 0; i < readata.length; i += 2) {
				udata[i / 2] = readata[i];
				udata[i / 2] = (short)(udata[i / 2] << 8);
				if (i < readata.length - 1) {
					udata[i / 2] |= (readata[i + 1] & 0xff);
				}
			}
			return udata;
		}

		byte[] bufstate;
		boolean sendend;
		int option;
		short antflag;
		/**
		 * Holds the parsed metadata values; it is created with the instance, before the
		 * constructor body runs.
		 */
		R902TagMeta r902tm = new R902TagMeta();
		byte[] metadata;
		byte[] readata;
		int frequency;
		int tagreadcount;

		public R902ReadMemOpRevData(byte[] data) throws ReaderException {
			try {
				int position = 0;
				bufstate = new byte[2];
				System.arraycopy(data, 0, bufstate, 0, 2);
				// Byte 0 equal to 0xFF marks the last part of the read. The cast is needed because
				// the array holds signed bytes.
				if (bufstate[0] == (byte) 0xff) {
					sendend = true;
				} else {
					sendend = false;
				}
				option = data[2];
				byte[] af = new byte[2];
				System.arraycopy(data, 3, af, 0, 2);
				antflag = ReverseToShort(af);

				// The payload starts with buffer state (2 bytes), option (1) and the big-endian
				// antenna mask (2), so optional metadata begins at offset 5.
				position = 5;
				// Option bit 0x10 means metadata flags and values follow. The values come in the
				// order read count (two bytes, big-endian), RSSI, antenna ID and frequency (four
				// bytes, read little-endian by ReverseToInt).
				if ((option & 0x10) != 0) {
					byte[] metabyte = new byte[2];
					System.arraycopy(data, position, metabyte, 0, 2);
					position += 2;
					r902mf = new R902MetadataFlag(metabyte);
					metadata = new byte[r902mf.MetaDataLenth()];
					System.arraycopy(data, position, metadata, 0,
							metadata.length);
					int posion = 0;
					if (r902mf.TagReadDataCount()) {
						r902tm.tagreadcountbyte = new byte[2];
						System.arraycopy(metadata, posion,
								r902tm.tagreadcountbyte, 0, 2);
						tagreadcount = ReverseToShort(r902tm.tagreadcountbyte);
						posion += 2;
					}
					if (r902mf.Rssi()) {
						r902tm.rssi = metadata[posion];
						posion += 1;
					}
					if (r902mf.AntennaID()) {
						r902tm.antennaid = metadata[posion];
						posion += 1;
					}
					if (r902mf.Frequency()) {
						r902tm.frequencybyte = new byte[4];
						System.arraycopy(metadata, posion,
								r902tm.frequencybyte, 0, 4);
						frequency = ReverseToInt(r902tm.frequencybyte);
						posion += 4;
					}
					// With metadata, position moves from 5 to 7 after the flags, to 9 here, and
					// then past the metadata values below. For flags 0x03 the read data therefore
					// starts at 9 + 3 = 12.
					position += 2;
				}
				

				if (metadata != null) {
					position += metadata.length;
				}

				// Everything after position is the read data; without metadata it starts at offset
				// 5. Any exception while parsing is rethrown as ReaderException with
				// UNDEFINE_EORROR.
				readata = new byte[data.length - position];
				System.arraycopy(data, position, readata, 0, data.length
						- position);
			} catch (Exception ex) {
				throw new ReaderException(
						ReaderException.ERROR.UNDEFINE_EORROR,
						ex.getMessage());
			}

		}

		R902MetadataFlag r902mf;

	}
	
	
	/**
	 * @brief  R902_RegionE enum .
	 * */
	public enum R902_RegionE {
		Custom(0),
		NA(1),// 902.75~927.25MHz
		Europe(2),// 865.7~867.5MHz
		Korea(3),// 910.7-913.3MHz
		China(4);// 920.625-924.375MHz
		 
		 
		
		int value;
		static Map<Integer, R902_RegionE> hash = new HashMap<Integer, R902_RegionE>();

		private R902_RegionE(int c) {value = c;}

		private static void initEnumHash() {
			for (R902_RegionE rse : R902_RegionE.values()) {
				hash.put(rse.value, rse);
			}
		}

		public static R902_RegionE getEnumItem(int value) {
			if (hash.size() == 0) {
				initEnumHash();
			}

			// An unknown code returns null.
			return hash.get(value);
		}

	}
	
	/**
	 * @brief  R902Region class .
	 * */
	public class R902Region {
		R902_RegionE region;

		public R902_RegionE Region() {
			return region;
		}

		int[] frequencys;
		// 韩国
		private int[] Korea_Frequencys = {
				910700, 910850,
				911000, 911150,
				911300, 911450,
				911600, 911750,
				911900, 912050,
				912200, 912350,
				912500, 912650,
				912800, 912950,
				913100, 913250, };
		// 欧洲
		private int[] EU_Frequencys = {
				865700,
				866300,
				866900,
				867500

		};
		// 北美
		private int[] NA_Frequencys = {
				902750,
				903250,
				903750,
				904250,
				904750,
				905250,
				905750,
				906250,
				906750,
				907250,
				907750,
				908250,
				908750,
				909250,
				909750,
				910250,
				910750,
				911250,
				911750,
				912250,
				912750,
				913250,
				913750,
				914250,
				914750,
				915250,
				915750,
				916250,
				916750,
				917250,
				917750,
				918250,
				918750,
				919250,
				919750,
				920250,
				920750,
				921250,
				921750,
				922250,
				922750,
				923250,
				923750,
				924250,
				924750,
				925250,
				925750,
				926250,
				926750,
				927250, };
		// 中国
		private int[] China_Frequencys = {
				920625,
				920875,
				921125,
				921375,
				921625,
				921875,
				922125,
				922375,
				922625,
				922875,
				923125,
				923375,
				923625,
				923875,
				924125,
				924375, };
		
		R902_RegionE lastregion;
		public int[] Frequencys() {
			// For the four named regions the fixed tables are returned directly, not copied.
			// Custom returns the list parsed by the byte[] constructor, which is null if none was
			// parsed.
			switch (region) {
			case NA:
				return NA_Frequencys;
			case Europe:
				return EU_Frequencys;
			case Korea:
				return Korea_Frequencys;
			case China:
				return China_Frequencys;
			default:
				return frequencys;
			}
		}

		public R902Region(Region.RegionE rg) throws OpFailedException {
			// Only NA, China, Europe and Korea convert; any other Region.RegionE throws
			// OpFailedException.
			switch (rg) {
			case NA:
				region = R902_RegionE.NA;
				break;
			case China:
				region = R902_RegionE.China;
				break;
			case Europe:
				region = R902_RegionE.Europe;
				break;
			case Korea:
				region = R902_RegionE.Korea;
				break;
			default:
				throw new OpFailedException(
						ReaderException.ERROR.PARAMS_EORROR,
						"R902Region Unsupported");
			}
		}

		public R902Region(byte rg) {
			// An unknown code leaves region null.
			region = R902_RegionE.getEnumItem(rg);
		}

		public R902Region(byte[] data) throws OpFailedException {
			// Byte 0 is the region code and byte 1 the number of frequencies. Each frequency
			// follows as two big-endian bytes multiplied by 50: 0x47 0x1E give 18206 × 50 =
			// 910300. A count of 0, or one that is negative as a signed byte, leaves frequencys
			// null.
			region = R902_RegionE.getEnumItem(data[0]);
			if (data[1] > 0) {
				frequencys = new int[data[1]];
				for (int i = 0; i < frequencys.length; i++) {
					byte[] fre = new byte[2];
					System.arraycopy(data, i * 2 + 2, fre, 0, 2);
					frequencys[i] = ReverseToShort(fre) * 50;
				}
			}
		}

		public Region.RegionE To_ModuleTech_Type() {
			Region.RegionE mtrg;
			// Custom, the only other constant, maps to Unknown.
			switch (region) {
			case NA:
				mtrg = Region.RegionE.NA;
				break;
			case Europe:
				mtrg = Region.RegionE.Europe;
				break;
			case Korea:
				mtrg = Region.RegionE.Korea;
				break;
			case China:
				mtrg = Region.RegionE.China;
				break;
			default:
				mtrg = Region.RegionE.Unknown;
			}
			return mtrg;
		}

		public byte[] To_CmdData() {
			byte[] regioncmdata = new byte[1];
			// One byte: the region code.
			regioncmdata[0] = (byte) region.value;
			return regioncmdata;
		}

		public Byte[] To_CmdData_Byte() {
			byte[] tempb = To_CmdData();
			Byte[] backb = new Byte[tempb.length];
			for (int i = 0; i < tempb.length; i++) {
				backb[i] = tempb[i];
			}
			return backb;
		}

	}

	public class R902SingleTagInvenInfo {
		R902Taginfo stag;
		R902MetadataFlag r902mf;
		byte option;
		short antflag;

		public R902SingleTagInvenInfo(byte[] data)
				throws OpFailedException {
			byte[] metadata = null;
			// Layout: option byte and big-endian antenna mask; when option bit 0x10 is set, two
			// flag bytes and the metadata values; then the tag record. otherlength counts the
			// bytes before the tag record, 3 or 5 plus the metadata size, so a 19-byte payload
			// without metadata leaves 16 bytes for the tag.
			int position = 1;
			option = data[0];
			byte[] antf = new byte[2];
			System.arraycopy(data, position, antf, 0, 2);
			antflag = ReverseToShort(antf);
			position += 2;
			int otherlength = 3;
			if ((option & 0x10) > 0) {
				byte[] metabyte = new byte[2];
				System.arraycopy(data, position, metabyte, 0, 2);
				position += 2;
				r902mf = new R902MetadataFlag(metabyte);
				metadata = new byte[r902mf.MetaDataLenth()];
				System.arraycopy(data, position, metadata, 0, metadata.length);
				otherlength += metadata.length + 2;
				position += metadata.length;
			}

			byte[] epc = new byte[data.length - otherlength];
			System.arraycopy(data, position, epc, 0, epc.length);
			// Without metadata the tag gets a blank R902TagMeta, so its antenna ID and RSSI read
			// as 0.
			this.stag = r902mf == null ? new R902Taginfo(epc, epc.length)
					: new R902Taginfo(epc, epc.length, metadata, r902mf);

		}

		public TagReadData ToTagReadData() {
			if (stag != null) {
				// Each conversion stamps the current time and passes 0 as the last TagReadData
				// argument.
				return new TagReadData(stag.EPC(),stag.tagcrcbyte,
						stag.pcbyte, stag.AntennaId(), stag.TagReadCount(),
						stag.Rssi(), stag.Frequency(), new Date(), 0);
			} else {
				return null;
			}
		}

	}

	public class R902TagMeta {
		/**
		 * Raw metadata values from one tag record, filled field by field by the parsers above and
		 * below.
		 */
		public byte[] frequencybyte;
		public byte[] tagreadcountbyte;
		public byte rssi;
		public byte antennaid;

		public R902TagMeta(byte[] fre, byte[] tag, byte rsi, byte ant) {
			frequencybyte = fre;
			tagreadcountbyte = tag;
			rssi = rsi;
			antennaid = ant;
		}

		public R902TagMeta() {

		}
	}

	public class R902Taginfo {
		byte[] tagcrcbyte;
		byte[] pcbyte;
		int tagidlength;
		byte[] tagidbyte;
		R902TagMeta r902tm;

		public short CRC() {
			// PC and CRC are each read big-endian from their two bytes.
			return (short) ((tagcrcbyte[0]& 0xff )<< 8 | (tagcrcbyte[1]& 0xff));
		}

		public short PC() {
			return (short) ((pcbyte[0]& 0xff) << 8 | (pcbyte[1]& 0xff));
		}

		int frequcency;

		public int Frequency() {
			return frequcency;
		}

		public int AntennaId() {
			return r902tm.antennaid;
		}
		
		int tagreadcount;
		public int Rssi(){
			return  r902tm.rssi;
		}
		
		public int EPCLength() {
			return tagidlength;
		}

		public byte[] EPC() {
			return tagidbyte;
		}
			
		public int TagReadCount() {
			return tagreadcount;
		}

		
		public R902Taginfo(byte[] epc, int pepclength) {
			r902tm = new R902TagMeta();
			// A tag record is PC (2 bytes), tag ID, then CRC (2 bytes). The ID length is
			// pepclength − 4, so 16 bytes give a 12-byte ID; fewer than 4 bytes throw
			// NegativeArraySizeException.
			tagidlength = pepclength - 4;
			pcbyte = new byte[2];
			System.arraycopy(epc, 0, pcbyte, 0, 2);
			tagidbyte = new byte[tagidlength];
			System.arraycopy(epc, 2, tagidbyte, 0, tagidlength);
			tagcrcbyte = new byte[2];
			System.arraycopy(epc, tagidlength + 2, tagcrcbyte, 0, 2);
		}

		
		
		public R902Taginfo(byte[] epc, int pepclength, byte[] metadata,
				R902MetadataFlag metasign) throws OpFailedException {
			r902tm = new R902TagMeta();
			tagidlength = pepclength - 4;
			pcbyte = new byte[2];
			System.arraycopy(epc, 0, pcbyte, 0, 2);
			tagidbyte = new byte[tagidlength];
			System.arraycopy(epc, 2, tagidbyte, 0, tagidlength);
			tagcrcbyte = new byte[2];
			System.arraycopy(epc, tagidlength + 2, tagcrcbyte, 0, 2);

			// Metadata values are read in a fixed order, each only when its flag is set: read
			// count (two bytes, big-endian), RSSI (one byte), antenna ID (one byte), frequency
			// (four bytes, little-endian). With flags 0x06, RSSI is metadata[0] and the antenna ID
			// is metadata[1].
			int posion = 0;
			if (metasign.TagReadDataCount()) {
				r902tm.tagreadcountbyte = new byte[2];
				System.arraycopy(metadata, posion, r902tm.tagreadcountbyte, 0,
						2);
				tagreadcount=(ReverseToShort(r902tm.tagreadcountbyte) );
				posion += 2;
			}
			if (metasign.Rssi()) {
				r902tm.rssi = metadata[posion];
				posion += 1;
			}
			if (metasign.AntennaID()) {
				r902tm.antennaid = metadata[posion];
				posion += 1;
			}
			if (metasign.Frequency()) {
				r902tm.frequencybyte = new byte[4];
				System.arraycopy(metadata, posion, r902tm.frequencybyte, 0, 4);
				frequcency = ReverseToInt(r902tm.frequencybyte);
				posion += 4;
			}
		}
	}

	public class R902TagsInvenInfo {

		public int Count() {
			return stag.length;
		}

		public boolean SendLast() {
			return sendlast;
		}

		public R902TagsInvenInfo(byte[] data) throws ReaderException {
			// Layout: two metadata flag bytes, a last-packet byte (non-zero means last), a tag
			// count byte, then for each tag its metadata values, a two-byte big-endian record
			// length and the record. With flags 0x03 and one 16-byte record the payload is 4 + 3 +
			// 2 + 16 = 25 bytes. Any parsing error is rethrown as ReaderException with
			// UNDEFINE_EORROR.
			try {
				byte[] metabyte = new byte[2];
				System.arraycopy(data, 0, metabyte, 0, 2);
				r902mf = new R902MetadataFlag(metabyte);
				if (data[2] == 0) {
					sendlast = false;
				} else {
					sendlast = true;
				}
				stag = new R902Taginfo[data[3]];
				if (stag.length > 0) {
					int postion = 4;
					for (int i = 0; i < stag.length; i++) {

						byte[] metadata = new byte[r902mf.MetaDataLenth()];
						System.arraycopy(data, postion, metadata, 0,
								metadata.length);
						postion += metadata.length;
						byte[] epclength = new byte[2];
						System.arraycopy(data, postion, epclength, 0, 2);
						postion += 2;
						byte[] epc = new byte[ReverseToShort(epclength)];

						System.arraycopy(data, postion, epc, 0, epc.length);
						stag[i] = new R902Taginfo(epc, epc.length, metadata,
								r902mf);
						postion += epc.length;
					}
				}
				
			} catch (Exception ex) {
				throw new ReaderException(
						ReaderException.ERROR.UNDEFINE_EORROR,
						ex.getMessage());
			}

		}

		public TagReadData[] ToTagReadData() {
			// With no tags the result is null, not an empty array.
			if (stag.length > 0) {
				TagReadData[] trds = new TagReadData[stag.length];
				for (int i = 0; i < stag.length; i++) {
					trds[i] = new TagReadData(stag[i].EPC(),stag[i].tagcrcbyte, stag[i].pcbyte,
							stag[i].AntennaId(), stag[i].TagReadCount(),stag[i].Rssi(), stag[i].Frequency(),
							new Date(), 0);
				}
				return trds;
			} else {
				return null;
			}
		}
		R902Taginfo[] stag;
		boolean sendlast;
		R902MetadataFlag r902mf;
	}
	

	public class R902WriteFlashSendData {
		public R902WriteFlashSendData(int wflag, int address, byte[] flashdata)
				throws ReaderException {
			// Addresses below 0x10A000 are rejected before anything is stored.
			if (address < 0x10A000) {
				throw new ReaderException(
						ReaderException.ERROR.PARAMS_EORROR,
						"WriteFlash address");
			}
			writeaddress = address;
			writeflag = (byte) wflag;
			// The length counts four-byte words: 16 data bytes give 4. Leftover bytes are still
			// sent by To_CmdData.
			writelength = flashdata.length / 4;
			data = flashdata;
		}

		byte writeflag;
		int writeaddress;
		int writelength;
		byte[] data;

		public byte[] To_CmdData() {
			// Payload: flag byte, address as four little-endian bytes, word count byte, then the
			// data, so 16 data bytes make 22 bytes.
			List<Byte> arrbytedata = new ArrayList<Byte>();
			List<Byte> temp;
			arrbytedata.add(writeflag);
			byte[] adds = IntToByteArray(writeaddress);
			temp = Arrays.asList(Get_ByteArrary(adds));
			Collections.reverse(temp);
			arrbytedata.addAll(temp);
			arrbytedata.add((byte) writelength);
			temp = Arrays.asList(Get_ByteArrary(data));
			arrbytedata.addAll(temp);
			return CollectionTobyteArray(arrbytedata);
		}

		public Byte[] To_CmdData_Byte() {
			byte[] tempb = To_CmdData();
			Byte[] backb = new Byte[tempb.length];
			for (int i = 0; i < tempb.length; i++) {
				backb[i] = tempb[i];
			}
			return backb;
		}

	}

	
	
	public class R902WriteOpRevData {
		byte option;
		short antflag;
		R902MetadataFlag r902mf;
		R902TagMeta r902tm;
		int frequcency;
		byte[] metadata;

		public R902WriteOpRevData(byte[] data) throws OpFailedException {

			// Byte 0 is the option, and bytes 1 and 2 are the big-endian antenna mask.
			option = data[0];
			byte[] af = new byte[2];
			System.arraycopy(data, 1, af, 0, 2);
			antflag = (short) ((af[0] & 0xff) << 8 | (af[1] & 0xff));
			if ((option & 0x10) == 1) {
				byte[] metabyte = new byte[2];
				System.arraycopy(data, 3, metabyte, 0, 2);
				r902mf = new R902MetadataFlag(metabyte);
				metadata = new byte[r902mf.MetaDataLenth()];
				int posion = 0;
				if (r902mf.Frequency()) {
					System.arraycopy(metadata, posion, r902tm.frequencybyte, 0,
							4);
					frequcency = (r902tm.frequencybyte[0] & 0xff) << 24
							| (r902tm.frequencybyte[1] & 0xff) << 16
							| (r902tm.frequencybyte[2] & 0xff) << 8
							| r902tm.frequencybyte[3];
					posion += 4;
				}
				if (r902mf.Rssi()) {
					r902tm.rssi = metadata[posion];
					posion += 1;
				}
				if (r902mf.AntennaID()) {
					r902tm.antennaid = metadata[posion];
					posion += 1;
				}
				if (r902mf.TagReadDataCount()) {
					System.arraycopy(metadata, posion, r902tm.frequencybyte, 0,
							4);
					frequcency = (r902tm.frequencybyte[0] & 0xff) << 24
							| (r902tm.frequencybyte[1] & 0xff) << 16
							| (r902tm.frequencybyte[2] & 0xff) << 8
							| r902tm.frequencybyte[3];
					posion += 4;
				}
			}

		}
	}
	
	/**
	 * @brief  SaveDiskWayE enum .
	 * */
	public enum SaveDiskWayE {
		LessTags(0), MoreTags(1);

		 
		private SaveDiskWayE(int c) {value = c;}
		int value;
	}
	
	/**
	 * @brief  StatusE enum .
	 * */
	public enum StatusE {
		/**
		 * Status codes for commands other than ReadFlash and WriteFlash. getError looks them up
		 * with the status byte masked to 0..255, which HIGH_RETURN (0xFF) needs in order to be
		 * found.
		 */
		OK(0),
		NO_TAG_FOUND(1),
		OPTION_ERROR(2),
		HIGH_RETURN(0xFF),
		TAG_UNSPPORTED_OR_POWER_LOW(0x20),
		OVER_MEMORY_OR_PC_ERROR(0x21),
		TAG_LOCKED(0x22),
		OPFAILED(0x30),
		ONLY_WRITED_PC(0x31),
		PASSWORD_ERROR_OR_TAG_NO_RESPONE(0x50);
		int value;
		static Map<Integer, StatusE> hash = new HashMap<Integer, StatusE>();

		private StatusE(int c) {value = c;}

		private static void initEnumHash() {
			for (StatusE rse : StatusE.values()) {
				hash.put(rse.value, rse);
			}
		}

		public static StatusE getEnumItem(int value) {
			// The map is filled on the first lookup; a code with no constant returns null.
			if (hash.size() == 0) {
				initEnumHash();
			}

			return hash.get(value);
		}

	}
	
	
	/**
	 * @brief  WFLASH_StatusE enum .
	 * */
	public enum WFLASH_StatusE {
		/**
		 * WriteFlash status codes; getError consults them only when the opcode is WriteFlash.
		 */
		COMMAND_ERROR(1),
		ADDRESS_ERROR(2),
		WFLASH_ERROR(3);

		int value;
		static Map<Integer, WFLASH_StatusE> hash = new HashMap<Integer, WFLASH_StatusE>();

		private WFLASH_StatusE(int c) {value = c;}

		private static void initEnumHash() {
			for (WFLASH_StatusE rse : WFLASH_StatusE.values()) {
				hash.put(rse.value, rse);
			}
		}
		public static WFLASH_StatusE getEnumItem(int value) {
			if (hash.size() == 0) {
				initEnumHash();
			}
			return hash.get(value);
		}
	}

	/**
	 * @brief  RFLASH_StatusE enum .
	 * */
	public enum RFLASH_StatusE {
		/**
		 * ReadFlash status codes; getError turns each of them, and any unknown code, into
		 * PARAMS_EORROR.
		 */
		ADDRESS_ERROR(2), READLENGTH_ERROR(3);

		int value;
		static Map<Integer, RFLASH_StatusE> hash = new HashMap<Integer, RFLASH_StatusE>();

		private RFLASH_StatusE(int c) {value = c;}

		private static void initEnumHash() {
			for (RFLASH_StatusE rse : RFLASH_StatusE.values()) {
				hash.put(rse.value, rse);
			}
		}
		public static RFLASH_StatusE getEnumItem(int value) {
			if (hash.size() == 0) {
				initEnumHash();
			}
			return hash.get(value);
		}
	}
	
	/**
	 * @brief  WriteWayE enum .
	 * */
	public enum WriteWayE {
		/**
		 * Value ORed into a write command's option byte: BlockWrite sets bit 0x80 and WordWrite
		 * adds nothing.
		 */
		WordWrite(0),
		BlockWrite(0x80);
		int value;
		private WriteWayE(int c) {value = c;}
	}

}
