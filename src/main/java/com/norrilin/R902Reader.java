/*
 * Adapts the generic Reader API to the R902 module by turning each reader call into one or more
 * commands on a single r902Command channel. InitMrdr (or InitUpdate) must run first because it
 * creates and opens that channel, which every other member uses. The tag operations build a
 * filter, the access password and the send data, send them with Build_ToOp_Cmds, and parse the
 * reply through R902DataCmdReturn. InitParams registers the parameter table, whose get/set actions
 * either issue module commands or keep local state (write mode, read filter, last region,
 * amplifier flag, chosen antennas) that later calls depend on.
 */
package com.norrilin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class R902Reader extends Reader {

	/**
	 * Command channel to the module; it is null until InitMrdr or InitUpdate replaces it with a
	 * newly opened instance.
	 */
	r902Command r902cmd;
	/**
	 * Inventory filter set through the Reader_Read_Filter parameter and passed to each inventory
	 * in read__; null means read__ sends no filter.
	 */
	r902Command.R902Filter r902filter = null;

	private String path_;
	/**
	 * Model chosen at init; the read-plan and connected-port parameters check it to decide whether
	 * to talk to the module.
	 */
	private ReaderType.ReaderTypeE type_;
	int power_;
	/**
	 * Cached amplifier state, set to true in InitMrdr; the Reader_Radio_Power_On setter sends a
	 * command only when the requested value differs from this flag.
	 */
	boolean PwEn;
	r902Command.R902_RegionE rre;
	/**
	 * Region last sent by the Reader_Region_Id setter; the getter returns it when the module
	 * reports a Custom region, and InitMrdr fills it by setting NA.
	 */
	r902Command.R902Region lastrreg;
	// write mode
	r902Command.WriteWayE wwe = r902Command.WriteWayE.WordWrite;
	
	/**
	 * Metadata bits OR-ed together and sent with every FetchTag request in read__, selecting
	 * antenna, frequency, RSSI and read count for each tag.
	 */
	int flag = r902Command.MetadataFlagE.MetadataFlag_AntenaID.value
			| r902Command.MetadataFlagE.MetadataFlag_Frequency.value
			| r902Command.MetadataFlagE.MetadataFlag_RSSI.value
			| r902Command.MetadataFlagE.MetadataFlag_TagReadCount.value;
	
	/**
	 * Set to true by InitUpdate and to false by InitMrdr.
	 */
	boolean IsUpdate;
	
	/**
	 * Power limits filled in InitMrdr by model before InitParams, which publishes them as the
	 * defaults for Reader_Radio_PowerMax and PowerMin.
	 */
	int Maxpow;
	int Minpow;
	/**
	 * Antenna port numbers for the model, used as the default for Reader_Antenna_PortList.
	 */
	int[] ports;
	
	/**
	 * Close failures are printed and swallowed, so disconnecting never throws.
	 */
	@Override
	public void DisConnect() {
		// r902 reader Disconnection Error Default ignore
		try {
			r902cmd.Close();
		} catch (ReaderException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Antennas from the last read plan set on the two-antenna model; the read-plan getter rebuilds
	 * its plan from this list, which stays empty on other models.
	 */
	List<Integer> UseAnts = new ArrayList<Integer>();
	
	/**
	 * Always throws; this reader has no IP query.
	 */
	public String[] GetIP_arm7b() throws ReaderException {
		throw new ReaderException(ReaderException.ERROR.UNDEFINE_EORROR,
				"unsupported");
	}

	/**
	 * Bypasses the command framing: writes a five-byte request straight to the stream and reads a
	 * six-byte reply. Bit i of reply byte 5 gives the level of pin i+1, so a value of 0x05 yields
	 * pins 1 and 3 high and pins 2 and 4 low.
	 */
	public GPioPin[] GpioGet_arm7b() throws ReaderException {
		GPioPin[] gp = new GPioPin[4];
		byte[] sdmessage = new byte[] { 73, 79, 71, 69, 84 };
		r902cmd.BsTream().Write(sdmessage, 0, sdmessage.length);

		byte[] remessage = new byte[6];
		r902cmd.BsTream().Read(remessage, 0, remessage.length);

		for (int i = 0; i < gp.length; i++) {
			if (((remessage[5] >> i) & 0x1) == 1) {
				gp[i] = new GPioPin(i + 1, true);
			} else {
				gp[i] = new GPioPin(i + 1, false);
			}
		}
		return gp;
	}

	public void SetIP_arm7b(String ip, String subnet, String gateway)
			throws ReaderException {
		throw new ReaderException(ReaderException.ERROR.UNDEFINE_EORROR,
				"unsupported");
	}

	/**
	 * Opens the channel and asks the module to prepare for flash writing. On a first
	 * ReaderException it retries once: on a network link it reopens the connection first,
	 * otherwise it waits one second. A non-OK status on the retry raises HardwareAlertException,
	 * and any exception from the retry itself propagates.
	 */
	void InitUpdate(String path, ReaderType.ReaderTypeE type)
			throws ReaderException {
		this.IsUpdate = true;
		r902cmd = new r902Command();
		path_ = path;
		type_ = type;
		r902cmd.Init(path, type);
		r902cmd.Open();
		r902Command.R902DataCmdReturn rdcr = r902cmd.new R902DataCmdReturn();
		try {
			rdcr.GetData(r902cmd
					.Build_ToOp_Cmds(r902Command.R902CmdCodeE.ReadyWriteFlash));
		} catch (ReaderException mex) {
			if (r902cmd.NetSet()) {
				r902cmd.Close();
				r902cmd.Open();
				rdcr.GetData(r902cmd
						.Build_ToOp_Cmds(r902Command.R902CmdCodeE.ReadyWriteFlash));
				if (rdcr.Status() != r902Command.StatusE.OK)
					throw new HardwareAlertException(
							ReaderException.ERROR.OPFAILED_EORROR,
							"WFLASH_ERROR");
			} else {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				rdcr.GetData(r902cmd
						.Build_ToOp_Cmds(r902Command.R902CmdCodeE.ReadyWriteFlash));
				if (rdcr.Status() != r902Command.StatusE.OK)
					throw new HardwareAlertException(
							ReaderException.ERROR.OPFAILED_EORROR,
							"WFLASH_ERROR");
			}
		}

	}

	/**
	 * Opens the channel and sends CarrytoProgram. On a network link a failure leads to one
	 * reconnect and resend; on other links the first exception is rethrown. After that it sets the
	 * power limits and ports, builds the parameter table and pushes the default region and hop
	 * table through their setters.
	 */
	@Override
	protected void InitMrdr(String path, ReaderType.ReaderTypeE type)
			throws ReaderException {
		IsUpdate = false;
		r902cmd = new r902Command();
		path_ = path;
		type_ = type;
		r902cmd.Init(path, type);		
		r902cmd.Open();
		r902Command.R902DataCmdReturn rdcr = r902cmd.new R902DataCmdReturn();
		try {
			rdcr.GetData(r902cmd.Build_ToOp_Cmds(r902Command.R902CmdCodeE.CarrytoProgram));
		} catch (ReaderException rex) {
			if (r902cmd.NetSet()) {
				r902cmd.Close();
				r902cmd.Open();
				rdcr.GetData(r902cmd.Build_ToOp_Cmds(r902Command.R902CmdCodeE.CarrytoProgram));
			} else {
				throw rex;
			}
		}
		PwEn = true; // Enable RF power
		// The one-antenna model gets one port and limits 500 to 2300; every other model gets ports
		// 1 and 2 and limits 2000 to 3300.
		if (type == ReaderType.ReaderTypeE.MT100_ONEANTS) {
			Maxpow = 2300;
			Minpow = 500;
			ports = new int[] { 1 };
		} else {
			Maxpow = 3300;
			Minpow = 2000;
			ports = new int[] { 1,2 };
		}
		
		// Must run after Maxpow, Minpow and ports are set, because their current values become
		// parameter defaults.
		InitParams();
		// paramSet runs the region setter, which sends FrequencySelect and records lastrreg, so a
		// Custom region can later be reported as NA.
		paramSet(Reader.ParamNames.Reader_Region_Id, Region.RegionE.NA);
		// These five channel values are sent to the module with CustomFrequencySelect by the
		// hop-table setter.
		int[] htb = new int[] { 913750, 914250, 914750, 915250, 915750 };
		paramSet(Reader.ParamNames.Reader_Region_HopTable, htb);
	}

	/**
	 * Writes a raw frame: a five-byte header, the pin count, then one id and level pair per pin.
	 * For pins 1 high and 3 low the frame is 10 bytes, ending 2, 1, 1, 3, 0. It returns true only
	 * if the seven-byte reply, read as text, contains "OK".
	 */
	public boolean GpioSet_arm7b(GPioPin[] gp) throws ReaderException {
		byte[] sdmessage = new byte[6 + gp.length * 2];
		sdmessage[0] = 73;
		sdmessage[1] = 79;
		sdmessage[2] = 83;
		sdmessage[3] = 69;
		sdmessage[4] = 84;
		sdmessage[5] = (byte) gp.length;
		// each pin takes two bytes: id, level
		for (int i = 0; i < gp.length; i++) {
			sdmessage[6 + 2 * i] = (byte) gp[i].ID();
			if (gp[i].High()) {
				sdmessage[7 + 2 * i] = 1;
			} else {
				sdmessage[7 + 2 * i] = 0;
			}
		}
		r902cmd.BsTream().Write(sdmessage, 0, sdmessage.length);

		byte[] remessage = new byte[7];
		r902cmd.BsTream().Read(remessage, 0, remessage.length);
		String reStr = new String(remessage);
		return reStr.contains("OK");
	}

	/**
	 * Writes a new EPC to the tag selected by target, which must be a Gen2TagFilter or the cast
	 * throws. The send data uses the command timeout, the stored access password and the current
	 * write mode wwe.
	 */
	@Override
	protected void InitTag__(TagFilter target, TagData epc)
			throws ReaderException {
		Gen2.Gen2TagFilter g2filter = (Gen2.Gen2TagFilter) target;
		r902Command.R902Filter rfilter = r902cmd.new R902Filter(g2filter);

		int optimeout = (int) paramGet__(ParamNames.Reader_CommandTimeout);

		int pwd = (int) paramGet__(ParamNames.Reader_Gen2_AccessPassword);
		r902Command.R902PassWord rpw = r902cmd.new R902PassWord(pwd);

		r902Command.R902OpSendData rosd = r902cmd.new R902OpSendData(optimeout, epc.Epc(),
				rfilter, null, rpw.PassWord(), wwe);

		r902Command.R902DataCmdReturn rdcr = r902cmd.new R902DataCmdReturn();
		// If timeout，Re-perform until the end of the configuration time
		OpFailedException ofexside = null;
		// OpFailedException attempts are repeated until the command timeout has passed; any other
		// ReaderException leaves at once. With the default of 1000 the write is retried for about
		// one second.
		int startop = (int) System.currentTimeMillis();
		while ((int) System.currentTimeMillis() < startop + optimeout) {
			try {
				rdcr.GetData(r902cmd.Build_ToOp_Cmds(
						r902Command.R902CmdCodeE.WriteEPC, rosd.To_CmdData()));
				break;
			} catch (OpFailedException ofex) {
				ofexside = ofex;				
				continue;
			}			
		}
		// When no reply data was captured, the last retried failure is rethrown, or a generic
		// failure if no attempt ran at all, as with a timeout of zero or less.
		if (rdcr.Data() == null) {
			if (ofexside == null) {
				throw new OpFailedException(ReaderException.ERROR.UNDEFINE_EORROR, "Failed");
			} else {
				throw ofexside;
			}
		}
		// The reply is parsed into a write result that is not kept.
		r902cmd.new R902WriteOpRevData(rdcr.Data());
	}

	/**
	 * Kills the tag matched by a Gen2 filter using the password argument rather than the stored
	 * access password; it makes a single attempt with no retry.
	 */
	@Override
	protected void KillTag__(TagFilter target, int password)
			throws ReaderException {
		Gen2.Gen2TagFilter g2filter = (Gen2.Gen2TagFilter) target;
		r902Command.R902Filter rfilter = r902cmd.new R902Filter(g2filter);
		int optimeout = (Integer) paramGet__(ParamNames.Reader_CommandTimeout);
		r902Command.R902PassWord rpw = r902cmd.new R902PassWord(password);
		r902Command.R902OpSendData rosd = r902cmd.new R902OpSendData(
				optimeout, rfilter, rpw.PassWord());

		r902Command.R902DataCmdReturn rndcr = r902cmd.new R902DataCmdReturn();
		rndcr.GetData(r902cmd.Build_ToOp_Cmds(
				r902Command.R902CmdCodeE.KillTag, rosd.To_CmdData()));
	}

	/**
	 * Sends LockTag with the mask and action bits taken from a Gen2LockAction and the stored
	 * access password; it makes a single attempt with no retry.
	 */
	@Override
	protected void LockTag__(TagFilter target, TagLockAction action)
			throws ReaderException {
		Gen2.Gen2TagFilter g2filter = (Gen2.Gen2TagFilter) target;
		r902Command.R902Filter rfilter = r902cmd.new R902Filter(g2filter);
		int optimeout = (int) paramGet__(ParamNames.Reader_CommandTimeout);
		int pwd = (int) paramGet__(ParamNames.Reader_Gen2_AccessPassword);
		r902Command.R902PassWord rpw = r902cmd.new R902PassWord(pwd);

		Gen2.Gen2LockAction gen2lock = (Gen2.Gen2LockAction) action;
		r902Command.R902OpSendData rosd = r902cmd.new R902OpSendData(
				optimeout, rfilter, rpw.PassWord(), gen2lock.mask,
				gen2lock.action);

		r902Command.R902DataCmdReturn rndcr = r902cmd.new R902DataCmdReturn();
		rndcr.GetData(r902cmd.Build_ToOp_Cmds(
				r902Command.R902CmdCodeE.LockTag, rosd.To_CmdData()));
	}

	/**
	 * Byte-addressed reads always throw; callers must use ReadTagMemWords__.
	 */
	@Override
	protected <E extends Enum<E>> byte[] ReadTagMemBytes__(TagFilter target,
			E bank, int byteAddress, int byteCount) throws ReaderException {
		throw new ReaderException(ReaderException.ERROR.UNDEFINE_EORROR,
				"unsupported");
	}

	/**
	 * Reads wordCount words starting at wordAddress in bank from the filtered tag. It uses the
	 * same retry-until-timeout loop as InitTag__, then decodes the reply data into words.
	 */
	@Override
	protected short[] ReadTagMemWords__(TagFilter target, Gen2.MemBankE bank,
			int wordAddress, int wordCount) throws ReaderException {
		Gen2.Gen2TagFilter g2filter = (Gen2.Gen2TagFilter) target;
		r902Command.R902Filter rfilter = r902cmd.new R902Filter(g2filter);

		int optimeout = (int) paramGet__(ParamNames.Reader_CommandTimeout);
		int pwd = (int) paramGet__(ParamNames.Reader_Gen2_AccessPassword);
		r902Command.R902PassWord rpw = r902cmd.new R902PassWord(pwd);
		r902Command.R902OpSendData rosd = r902cmd.new R902OpSendData(
				optimeout, bank, wordAddress, wordCount, rfilter, null,
				rpw.PassWord());

		r902Command.R902DataCmdReturn rdcr = r902cmd.new R902DataCmdReturn();
		// If timeout，Re-perform until the end of the configuration time
		OpFailedException ofexside = null;
		int startop = (int) System.currentTimeMillis();
		while ((int) System.currentTimeMillis() < startop + optimeout) {
			try {
				rdcr.GetData(r902cmd.Build_ToOp_Cmds(
						r902Command.R902CmdCodeE.ReadTagMem, rosd
								.To_CmdData()));
				break;
			} catch (OpFailedException ofex) {
				ofexside = ofex;				
				continue;
			}			
		}
		// Without reply data, the last OpFailedException is thrown, or a generic failure if the
		// loop never ran.
		if (rdcr.Data() == null) {
			if (ofexside == null) {
				throw new OpFailedException(ReaderException.ERROR.UNDEFINE_EORROR, "Failed");
			} else {
				throw ofexside;
			}
		} 
		r902Command.R902ReadMemOpRevData rrmord = r902cmd.new R902ReadMemOpRevData(
				rdcr.Data());
		return rrmord.To_UReadData();
	}

	/**
	 * Writes words to tag memory with the retry-until-timeout loop, using the current write mode,
	 * so word or block writing follows Reader_Gen2_WriteMode.
	 */
	@Override
	protected void WriteTagMemWords__(TagFilter target, Gen2.MemBankE bank,
			int address, short[] data) throws ReaderException {
		Gen2.Gen2TagFilter g2filter = (Gen2.Gen2TagFilter) target;
		r902Command.R902Filter rfilter = r902cmd.new R902Filter(g2filter);
		int optimeout = (int) paramGet__(ParamNames.Reader_CommandTimeout);
		int pwd = (int) paramGet__(ParamNames.Reader_Gen2_AccessPassword);
		r902Command.R902PassWord rpw = r902cmd.new R902PassWord(pwd);
		// Each word is split big-endian into two bytes, so 0x1234 becomes 0x12 then 0x34 and n
		// words become 2n bytes.
		byte[] dataBytes = new byte[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			dataBytes[2 * i] = (byte) ((data[i] >> 8) & 0xff);
			dataBytes[2 * i + 1] = (byte) (data[i] & 0xff);
		}

		r902Command.R902DataCmdReturn rdcr = r902cmd.new R902DataCmdReturn();
		r902Command.R902OpSendData rsd = r902cmd.new R902OpSendData(
				optimeout, bank, address, dataBytes, rfilter, null,
				rpw.PassWord(), wwe);

		// If timeout, re-execute until the configuration timeout time
		int startop = (int) System.currentTimeMillis();
		OpFailedException ofexside = null;
		while ((int) System.currentTimeMillis() < startop + optimeout) {
			try {
				rdcr.GetData(r902cmd.Build_ToOp_Cmds(
						r902Command.R902CmdCodeE.WriteTagMem,
						rsd.To_CmdData()));
				break;
			} catch (OpFailedException ofex) {
				ofexside = ofex;				
				continue;
			}
		}
		// Success here is judged by the reply status, not by reply data as in the read and EPC
		// paths.
		if (rdcr.Status() != r902Command.StatusE.OK) {
			if (ofexside == null) {
				throw new OpFailedException(ReaderException.ERROR.UNDEFINE_EORROR, "Failed");
			} else {
				throw ofexside;
			}
		}
	}

	/**
	 * Sends GetIOStatus and decodes the reply bytes into pin states.
	 */
	@Override
	protected GPioPin[] GPIGet__() throws ReaderException {
		r902Command.R902DataCmdReturn rdcrn = r902cmd.new R902DataCmdReturn();
		rdcrn.GetData(r902cmd
				.Build_ToOp_Cmds(r902Command.R902CmdCodeE.GetIOStatus));
		r902Command.R902GPIO rgpio = r902cmd.new R902GPIO(rdcrn.Data());
		return rgpio.To_ModuleTech_Type();
	}

	/**
	 * Encodes the requested pin states and sends them with SetIO.
	 */
	@Override
	protected void GPOSet__(GPioPin[] state) throws ReaderException {
		r902Command.R902DataCmdReturn rdcrn = r902cmd.new R902DataCmdReturn();
		r902Command.R902GPIO rgpio = r902cmd.new R902GPIO(state);
		rdcrn.GetData(r902cmd.Build_ToOp_Cmds(
				r902Command.R902CmdCodeE.SetIO, rgpio.To_CmdData()));
	}
 
	/**
	 * Runs one inventory of the given duration, then pulls the found tags in batches with FetchTag
	 * until the fetched count reaches the reported tag count, pausing 30 ms between batches.
	 */
	@Override
	protected TagReadData[] read__(long duration) throws ReaderException {
		List<TagReadData> ltrd = new Vector<TagReadData>();
		int oldreadtimeout = r902cmd.GetReadTimeout();
		try {
			// The read timeout is widened by the inventory duration so the reply can arrive; for
			// example 2000 plus 500 gives 2500. The finally block restores the old value even when
			// an error occurs.
			r902cmd.SetReadTimeout((int) (duration + oldreadtimeout));
			r902Command.R902DataCmdReturn rdcr = r902cmd.new R902DataCmdReturn();
			r902Command.R902InventorySendData risd = r902cmd.new R902InventorySendData(
					(int) duration, r902filter);
			rdcr.GetData(r902cmd.Build_ToOp_Cmds(
					r902Command.R902CmdCodeE.MuliteTagInventry,
					risd.To_CmdData()));
			r902Command.R902InventoryRevData rird = r902cmd.new R902InventoryRevData(
					rdcr.Data());
			int count = 0;
			while (rird.TagCount() > count) {
				r902Command.R902FetTags rft = r902cmd.new R902FetTags(flag);
				rdcr.GetData(r902cmd.Build_ToOp_Cmds(
						r902Command.R902CmdCodeE.FetchTag, rft.To_CmdData()));
				r902Command.R902TagsInvenInfo rtif = r902cmd.new R902TagsInvenInfo(
						rdcr.Data());
				ltrd.addAll(Arrays.asList(rtif.ToTagReadData()));
				// Batches are appended in arrival order and each batch adds its own count, so the
				// loop ends once the module's total has been fetched.
				count += rtif.Count();
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (OpFailedException ex) {
			// NO_TAG_FOUND means an empty result rather than an error, and it also discards tags
			// already fetched in this call; any other failure is rethrown.
			if (ex.GetInternalErrorCode() == r902Command.StatusE.NO_TAG_FOUND.value) {
				return new TagReadData[0];
			} else {
				throw ex;
			}
		} finally {
			r902cmd.SetReadTimeout(oldreadtimeout);
		}
		return ltrd.toArray(new TagReadData[0]);
	}

	/**
	 * Byte-addressed writes always throw; callers must use WriteTagMemWords__.
	 */
	@Override
	protected <E extends Enum<E>> void WriteTagMemBytes__(TagFilter target,
			E bank, int wordaddress, byte[] data) throws ReaderException {
		throw new ReaderException(ReaderException.ERROR.UNDEFINE_EORROR,
				"unsupported");
	}

	/**
	 * Always throws; no reset command is offered.
	 */
	public void ResetModule_arm7b() throws ReaderException {
		throw new ReaderException(ReaderException.ERROR.UNDEFINE_EORROR,
				"unsupported");
	}

	/**
	 * Rebuilds the parameter table from scratch. Entries with a null action only hold their
	 * default value, while the others run their getter or setter against r902cmd when the
	 * parameter is read or written.
	 */
	private void InitParams() {
         paramClear();         
         addParam(ParamNames.Reader_Version_Software, String.class, null, false, 
        		 new ReadOnlyAction() {
						@Override
						public Object Get(Object val) throws ReaderException {
							String ver = "";
							// The version query uses a fixed one-second timeout, and the caller's
							// timeout is restored in finally.
							int oldtm = r902cmd.GetReadTimeout();
							r902cmd.SetReadTimeout(1000);
							try{
								r902Command.R902DataCmdReturn rdcr = r902cmd.new R902DataCmdReturn();
								rdcr.GetData(r902cmd.Build_ToOp_Cmds(r902Command.R902CmdCodeE.GetVersion));
								// A multi-byte reply is joined with dots, so data 2, 1, 5 gives
								// "2.1.5"; a one-byte reply is prefixed with ". . ." instead, and
								// any ReaderException yields an empty string.
								if(rdcr.DataLength() != 1){
									ver = rdcr.Data()[0] + "";
									for(int i = 1; i < rdcr.DataLength(); i++)
									{
										ver += "." + rdcr.Data()[i];
									}
								}else {
									ver = ". . ." + rdcr.SData();	
								}								
							}							
							catch(ReaderException e){ver = "";}
							finally {r902cmd.SetReadTimeout(oldtm);}								
							return ver;
						}
        		 });     
         
         // IP settings are passed straight to and from the command channel.
         addParam(ParamNames.Reader_Ipinfo, ReaderIpInfo.class, null, true, 
        		 new SettingAction() {
						@Override
						public Object Get(Object val) throws ReaderException {
							return r902cmd.GetUrlAddr();
						}
						@Override
						public Object Set(Object val) throws ReaderException {
							r902cmd.SetUrlAddr((ReaderIpInfo) val);
							return val;
						}
        		 }); 
         // The getter always reports a Gen2 plan built from UseAnts.
         addParam(ParamNames.Reader_Read_Plan, ReadPlan.class, 
        		 new SimpleReadPlan(new int[] {}), true, 
        		 new SettingAction() {
						@Override
						public Object Get(Object val) throws ReaderException {							
							int[] ants = r902Command.CollectionTointArray(UseAnts);
							return new SimpleReadPlan(ants, TagProtocol.TagProtocolE.Gen2);
						}
						@Override
						public Object Set(Object val) throws ReaderException {
							// Only the two-antenna model records the antennas and sends SetAnt; no
							// reply is read. Other models return the value unchanged without
							// contacting the module.
							if(type_ == ReaderType.ReaderTypeE.MT200_TWOANTS){
								
								SimpleReadPlan srp = (SimpleReadPlan)(val);
								UseAnts.clear();
								for(int i = 0; i < srp.Ants().length; i++){								
									UseAnts.add(srp.Ants()[i]);
								}
								r902Command.R902AntsUse rau = r902cmd.new R902AntsUse(srp.Ants());
								r902cmd.Build_ToOp_Cmds(r902Command.R902CmdCodeE.SetAnt, rau.To_CmdData());
								return val;
							}												
							return val;
						}						
        		 }); 
         
         // A missing password reads as 0, so the (int) casts in the tag operations receive 0 when
         // none was stored.
         addParam(ParamNames.Reader_Gen2_AccessPassword, Password.class, null, false, 
        		 new ReadOnlyAction() {
						@Override
						public Object Get(Object val) throws ReaderException {
							if(val==null) val = 0;
							return  val;
						}        	 
         }); 
         addParam(ParamNames.Reader_Gpio_InputList, int[].class, null, false,
				null);
         addParam(ParamNames.Reader_Gpio_OutputList, int[].class, null, false,
                 null);
         addParam(ParamNames.Reader_Version_Hardware, String.class, null, false,
        		 null );
         addParam(ParamNames.Reader_Antenna_CheckPort, Boolean.class, null, true,
        		 null);
         // Both actions return null and send nothing to the module.
         addParam(ParamNames.Reader_PowerMode, Integer.class, null, true,
        		 new SettingAction() {
						@Override
						public Object Get(Object val) throws ReaderException {
							return null;
						}	
						@Override
						public Object Set(Object val) throws ReaderException {
							return  null;
						}						        	 
         });
         addParam(ParamNames.Reader_Radio_Temperature, Integer.class, null, false, null);
         addParam(ParamNames.Reader_Antenna_PortList, int[].class, ports, false, null);
         // Maps between the Gen2 write-mode enum and wwe; any value other than WORD_ONLY,
         // including null, selects block writing.
         addParam(ParamNames.Reader_Gen2_WriteMode, Gen2.WriteModeE.class, Gen2.WriteModeE.WORD_ONLY, true,
        		 new SettingAction() {
						@Override
						public Object Get(Object val) throws ReaderException {
							if (wwe == r902Command.WriteWayE.WordWrite) {
								return Gen2.WriteModeE.WORD_ONLY;
							} else {
								return Gen2.WriteModeE.BLOCK_ONLY;
							}
						}	
						@Override
						public Object Set(Object val) throws ReaderException {
							if(val == Gen2.WriteModeE.WORD_ONLY){
								wwe = r902Command.WriteWayE.WordWrite;
							}else{
								wwe = r902Command.WriteWayE.BlockWrite;
							}
							return  val;
						}						        	 
         });
         
         // Write power and read power below both use GetRFPower and RFPwdSet, so setting either
         // one changes what both report.
         addParam(ParamNames.Reader_Radio_WritePower, Integer.class, null, true,        		 
        		 new SettingAction() {
						@Override
						public Object Get(Object val) throws ReaderException {							
							r902Command.R902DataCmdReturn rdcr = r902cmd.new R902DataCmdReturn();
							rdcr.GetData(r902cmd
									.Build_ToOp_Cmds(r902Command.R902CmdCodeE.GetRFPower));
							r902Command.R902Power rp = r902cmd.new R902Power(rdcr.SData());
							return rp.Power();
						}	
						@Override
						public Object Set(Object val) throws ReaderException {	
							r902Command.R902Power rp = r902cmd.new R902Power((int)(val));
							r902Command.R902DataCmdReturn rdcr = r902cmd.new R902DataCmdReturn();
							rdcr.GetData(r902cmd.Build_ToOp_Cmds(r902Command.R902CmdCodeE.RFPwdSet, rp.To_CmdData()));
							return  val;
						}						        	 
         });
         addParam(ParamNames.Reader_Radio_ReadPower, Integer.class, null, true,
        		 new SettingAction() {
						@Override
						public Object Get(Object val) throws ReaderException {
							r902Command.R902DataCmdReturn rdcr = r902cmd.new R902DataCmdReturn();
							rdcr.GetData(r902cmd
									.Build_ToOp_Cmds(r902Command.R902CmdCodeE.GetRFPower));
							r902Command.R902Power rp = r902cmd.new R902Power(rdcr.SData());

							return rp.Power();
						}	
						@Override
						public Object Set(Object val) throws ReaderException {	
							r902Command.R902Power rp = r902cmd.new R902Power((int)(val));
							r902Command.R902DataCmdReturn rdcr = r902cmd.new R902DataCmdReturn();
							rdcr.GetData(r902cmd.Build_ToOp_Cmds(r902Command.R902CmdCodeE.RFPwdSet, rp.To_CmdData()));
							return  val;
						}						        	 
         });
         // Stores the filter locally for read__ instead of sending it; the getter converts it
         // back, or returns null when none is set.
         addParam(ParamNames.Reader_Read_Filter, TagFilter.class, null, true,
        		 new SettingAction() {
						@Override
						public Object Get(Object val) throws ReaderException{
							if(r902filter == null) return null;
							return r902filter.To_ModuleTech_Type();
						}	
						@Override
						public Object Set(Object val) throws ReaderException{
							r902filter = r902cmd.new R902Filter((Gen2.Gen2TagFilter)val);
							return val;
						}						        	 
         });
         // The default of 1000 feeds every tag operation's send data and bounds the retry loops.
         addParam(ParamNames.Reader_CommandTimeout, Integer.class, 1000, true,
        		 null);
         addParam(ParamNames.Reader_Antenna_ConnectedPortList, int[].class, 
        		 new int[1], false,
        		 new ReadOnlyAction() {
						@Override
						public Object Get(Object val) throws ReaderException {
							// On the two-antenna model the reply byte is a port bitmask, where bit
							// i means port i+1 is connected, so 0x03 gives {1, 2}; any other model
							// always reports {1}.
							if(type_ == ReaderType.ReaderTypeE.MT200_TWOANTS){
								r902Command.R902DataCmdReturn rdcrn = r902cmd.new R902DataCmdReturn();
								rdcrn.GetData(r902cmd.Build_ToOp_Cmds(r902Command.R902CmdCodeE.GetConnetedAnt));
								List<Integer> conectedants = new ArrayList<Integer>();
								 byte temp = rdcrn.SData();
								for(int i = 0; i < 8; i++){
									if(((temp >> i)&0x01) == 1){
									conectedants.add(i + 1);
									}
								}
								return r902Command.CollectionTointArray(conectedants); 
							}
							return new int[] {1};
						}       	 
         });
         
         // The setter sends the session's ordinal as a single byte; the getter maps the reply byte
         // back to the enum.
         addParam(ParamNames.Reader_Gen2_Session, Gen2.SessionE.class, Gen2.SessionE.Session0, true,
        		 new SettingAction() {
						@Override
						public Object Get(Object val) throws ReaderException {
							r902Command.R902DataCmdReturn rndcr = r902cmd.new R902DataCmdReturn();
							rndcr.GetData(r902cmd.Build_ToOp_Cmds(r902Command.R902CmdCodeE.GetCurrentSession));
							return Functional.IntConvertToE(
									Gen2.SessionE.values(), rndcr.SData());
						}
						@Override
						public Object Set(Object val) throws ReaderException {
							byte[] data = new byte[1];
							data[0] = (byte)((Gen2.SessionE)val).ordinal();
							r902Command.R902DataCmdReturn rndcr = r902cmd.new R902DataCmdReturn();
							rndcr.GetData(r902cmd.Build_ToOp_Cmds(r902Command.R902CmdCodeE.SetSession, data));
							return val;
						}       	 
         });
         
         addParam(ParamNames.Reader_Region_Id, Region.RegionE.class, null, true,
        		 new SettingAction() {
						@Override
						public Object Get(Object val) throws ReaderException {
							r902Command.R902DataCmdReturn rdcr = r902cmd.new R902DataCmdReturn();
							rdcr.GetData(r902cmd.Build_ToOp_Cmds(r902Command.R902CmdCodeE.GetCurrentFrequency));
							r902Command.R902Region rreg = r902cmd.new R902Region(rdcr.SData());						
							// When the module reports a Custom region, the region last set through
							// this parameter is returned instead.
							if(rreg.Region() != r902Command.R902_RegionE.Custom)
							{
							return rreg.To_ModuleTech_Type();
							}
							return lastrreg.To_ModuleTech_Type();
						}
						@Override
						public Object Set(Object val) throws ReaderException {
							r902Command.R902Region rreg = r902cmd.new R902Region((Region.RegionE)val);
							r902Command.R902DataCmdReturn rndcr = r902cmd.new R902DataCmdReturn();
							rndcr.GetData(r902cmd.Build_ToOp_Cmds(r902Command.R902CmdCodeE.FrequencySelect, rreg.To_CmdData()));						
							lastrreg = rreg;
							return val;
						}       	 
         });		
         
         addParam(ParamNames.Reader_Radio_Power_On, Boolean.class, null, true,
        		 new SettingAction() {
						@Override
						public Object Get(Object val) throws ReaderException {
							return PwEn;
						}

						@Override
						public Object Set(Object val) throws ReaderException {
							boolean bl = (boolean) val;
							if(bl){
								if(PwEn != bl){
									r902cmd.Build_ToOp_Cmds(r902Command.R902CmdCodeE.OpenPwdElarger);
									PwEn = bl;
								}
							}else {
								if(PwEn != bl){
									r902cmd.Build_ToOp_Cmds(r902Command.R902CmdCodeE.ClosePwdElarger);
									PwEn = bl;
								}
							}
							return val;
						}       	 
         });
         
         addParam(ParamNames.Reader_Radio_PowerMax, Integer.class, Maxpow, true, null);
         addParam(ParamNames.Reader_Radio_PowerMin, Integer.class, Minpow, true, null);
         addParam(ParamNames.Reader_Version_SupportedProtocols, TagProtocol.TagProtocolE.class,
                 TagProtocol.TagProtocolE.Gen2, true, null);
         // The region list is fixed to these four entries.
         addParam(ParamNames.Reader_Region_SupportedRegions, Region.RegionE[].class, 
        		 new Region.RegionE[]{
        		 Region.RegionE.China, Region.RegionE.Europe, Region.RegionE.Korea,
        		 Region.RegionE.NA}, true, 
        		 null);   
         
         addParam(ParamNames.Reader_Tagop_Antenna, Integer.class, 1, true,
		    			 null);
         addParam(ParamNames.Reader_Tagop_Protocol, TagProtocol.TagProtocolE.class,
							TagProtocol.TagProtocolE.Gen2, true, null);
         addParam(
					ParamNames.Reader_Region_HopTable,
					int[].class,
					null,
					true,
					new SettingAction() {
						@Override
						public Object Get(Object val) throws ReaderException {
							r902Command.R902DataCmdReturn rdcr = r902cmd.new R902DataCmdReturn();
							rdcr.GetData(r902cmd.Build_ToOp_Cmds(r902Command.R902CmdCodeE.GetCurrentFrequency));
							// A reply longer than one byte is parsed as a full frequency list;
							// otherwise it is parsed from the single status byte.
							if(rdcr.DataLength() > 1)
							{
								r902Command.R902Region rreg = r902cmd.new R902Region(rdcr.Data());
								return rreg.Frequencys();
							}	
							r902Command.R902Region rreg = r902cmd.new R902Region(rdcr.SData());
							return rreg.Frequencys();
						}	
						
						@Override
						public Object Set(Object val) throws ReaderException {
							// The given channel list is sent as a custom frequency table with
							// CustomFrequencySelect.
							r902Command.R902Frequency rf = r902cmd.new R902Frequency((int[])val);
							r902Command.R902DataCmdReturn rdcr = r902cmd.new R902DataCmdReturn();
							rdcr.GetData(r902cmd.Build_ToOp_Cmds(r902Command.R902CmdCodeE.CustomFrequencySelect, rf.To_CmdData()));
							return val;
						}
					});
	}	
}
