/*
 * Adapts the module's own reader abstraction onto a com.thingmagic.Reader held in tmReader. Enums,
 * filters, tag operations, read results and GPIO pins are translated in both directions through
 * paired lookup maps and overloaded Convert_Type helpers. The constructor fills those maps and
 * registers each supported parameter with an action that forwards to the library parameter of the
 * same name. InitMrdr must run before any tag operation, GPIO call or parameter action, because
 * each of them dereferences tmReader. Library ReaderExceptions caught here are rethrown as module
 * exceptions by Convert_Type, after Get_ERROR classifies numeric codes.
 */
package com.norrilin;

import com.thingmagic.Iso180006b;
import com.thingmagic.ReaderCodeException;
import com.thingmagic.SerialReader;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the Reader hooks whose names end in two underscores, and adds *_arm7b methods that
 * call SerialReader directly.
 */
public class ThingMagicReader extends Reader {

	/**
	 * Stays null until InitMrdr creates it; DisConnect checks for null so it can be called before
	 * any connection exists.
	 */
	com.thingmagic.Reader tmReader = null;
	/**
	 * Forward maps from module enums to library enums. Only this one is created at its
	 * declaration; the rest are created in the constructor. A value with no entry converts to
	 * null.
	 */
	Map<Gen2.DivideRatioE, com.thingmagic.Gen2.DivideRatio> DivideRatioToThingmagicMap = new HashMap<Gen2.DivideRatioE, com.thingmagic.Gen2.DivideRatio>();
	Map<Gen2.MemBankE, com.thingmagic.Gen2.Bank> BankToThingmagicMap;
	Map<Gen2.SessionE, com.thingmagic.Gen2.Session> SessionToThingmagicMap;
	Map<Gen2.TagEncodingE, com.thingmagic.Gen2.TagEncoding> TagEncodingToThingmagicMap;
	Map<Gen2.TargetE, com.thingmagic.Gen2.Target> TargetToThingmagicMap;
	Map<Gen2.WriteModeE, com.thingmagic.Gen2.WriteMode> WriteModeToThingmagicMap;
	Map<Region.RegionE, com.thingmagic.Reader.Region> RegionToThingmagicMap;
	Map<TagProtocol.TagProtocolE, com.thingmagic.TagProtocol> TagProtocolToThingmagicMap;
	Map<Gen2.TariE, com.thingmagic.Gen2.Tari> TariToThingmagicMap;
	
	/**
	 * Reverse maps, each holding the inverse pairs of its forward map, used when parameter values
	 * are read back from the library.
	 */
	Map<com.thingmagic.Gen2.DivideRatio, Gen2.DivideRatioE> DivideRatioToModuleMap;
	Map<com.thingmagic.Gen2.Bank, Gen2.MemBankE> BankToModuleMap;
	Map<com.thingmagic.Gen2.Session, Gen2.SessionE> SessionToModuleMap;
	Map<com.thingmagic.Gen2.TagEncoding, Gen2.TagEncodingE> TagEncodingToModuleMap;
	Map<com.thingmagic.Gen2.Target, Gen2.TargetE> TargetToModuleMap;
	Map<com.thingmagic.Gen2.WriteMode, Gen2.WriteModeE> WriteModeToModuleMap;
	Map<com.thingmagic.Reader.Region, Region.RegionE> RegionToModuleMap;
	Map<com.thingmagic.TagProtocol, TagProtocol.TagProtocolE> TagProtocolToModuleMap;
	Map<com.thingmagic.Gen2.Tari, Gen2.TariE> TariToModuleMap;
	

    public ThingMagicReader() 
    {
    	DivideRatioToThingmagicMap.put(Gen2.DivideRatioE.DR64_3, com.thingmagic.Gen2.DivideRatio.DR64_3);
    	DivideRatioToThingmagicMap.put(Gen2.DivideRatioE.DR8, com.thingmagic.Gen2.DivideRatio.DR8);
    	
    	BankToThingmagicMap = new HashMap<Gen2.MemBankE, com.thingmagic.Gen2.Bank>();		
		BankToThingmagicMap.put(Gen2.MemBankE.EPC, com.thingmagic.Gen2.Bank.EPC);
		BankToThingmagicMap.put(Gen2.MemBankE.RESERVED, com.thingmagic.Gen2.Bank.RESERVED);
		BankToThingmagicMap.put(Gen2.MemBankE.TID, com.thingmagic.Gen2.Bank.TID);
		BankToThingmagicMap.put(Gen2.MemBankE.USER, com.thingmagic.Gen2.Bank.USER);
		
		SessionToThingmagicMap = new HashMap<Gen2.SessionE, com.thingmagic.Gen2.Session>();
		SessionToThingmagicMap.put(Gen2.SessionE.Session0, com.thingmagic.Gen2.Session.S0);
		SessionToThingmagicMap.put(Gen2.SessionE.Session1, com.thingmagic.Gen2.Session.S1);
		SessionToThingmagicMap.put(Gen2.SessionE.Session2, com.thingmagic.Gen2.Session.S2);
		SessionToThingmagicMap.put(Gen2.SessionE.Session3, com.thingmagic.Gen2.Session.S3);
		
		TagEncodingToThingmagicMap = new HashMap<Gen2.TagEncodingE, com.thingmagic.Gen2.TagEncoding>();
		TagEncodingToThingmagicMap.put(Gen2.TagEncodingE.FM0, com.thingmagic.Gen2.TagEncoding.FM0);
		TagEncodingToThingmagicMap.put(Gen2.TagEncodingE.M2, com.thingmagic.Gen2.TagEncoding.M2);
		TagEncodingToThingmagicMap.put(Gen2.TagEncodingE.M4, com.thingmagic.Gen2.TagEncoding.M4);
		TagEncodingToThingmagicMap.put(Gen2.TagEncodingE.M8, com.thingmagic.Gen2.TagEncoding.M8);
		
		TargetToThingmagicMap = new HashMap<Gen2.TargetE, com.thingmagic.Gen2.Target>();
		TargetToThingmagicMap.put(Gen2.TargetE.A, com.thingmagic.Gen2.Target.A);
		TargetToThingmagicMap.put(Gen2.TargetE.AB, com.thingmagic.Gen2.Target.AB);
		TargetToThingmagicMap.put(Gen2.TargetE.B, com.thingmagic.Gen2.Target.B);
		TargetToThingmagicMap.put(Gen2.TargetE.BA, com.thingmagic.Gen2.Target.BA);
		
		WriteModeToThingmagicMap = new HashMap<Gen2.WriteModeE, com.thingmagic.Gen2.WriteMode>();
		WriteModeToThingmagicMap.put(Gen2.WriteModeE.BLOCK_ONLY, com.thingmagic.Gen2.WriteMode.BLOCK_ONLY);
		WriteModeToThingmagicMap.put(Gen2.WriteModeE.WORD_ONLY, com.thingmagic.Gen2.WriteMode.WORD_ONLY);
		
		RegionToThingmagicMap = new HashMap<Region.RegionE, com.thingmagic.Reader.Region>();
		// Region names differ between the two enums: China pairs with PRC, Europe with EU and
		// Korea with KR. Only these four regions have entries.
		RegionToThingmagicMap.put(Region.RegionE.China, com.thingmagic.Reader.Region.PRC);
		RegionToThingmagicMap.put(Region.RegionE.Europe, com.thingmagic.Reader.Region.EU);
		RegionToThingmagicMap.put(Region.RegionE.Korea, com.thingmagic.Reader.Region.KR);
		RegionToThingmagicMap.put(Region.RegionE.NA, com.thingmagic.Reader.Region.NA);
		
		TagProtocolToThingmagicMap = new HashMap<TagProtocol.TagProtocolE, com.thingmagic.TagProtocol>();
		TagProtocolToThingmagicMap.put(TagProtocol.TagProtocolE.Gen2, com.thingmagic.TagProtocol.GEN2);
		TagProtocolToThingmagicMap.put(TagProtocol.TagProtocolE.ISO18000_6B, com.thingmagic.TagProtocol.ISO180006B);
		
		TariToThingmagicMap = new HashMap<Gen2.TariE, com.thingmagic.Gen2.Tari>();
		TariToThingmagicMap.put(Gen2.TariE.TARI_12_5US, com.thingmagic.Gen2.Tari.TARI_12_5US);
		TariToThingmagicMap.put(Gen2.TariE.TARI_25US, com.thingmagic.Gen2.Tari.TARI_25US);
		TariToThingmagicMap.put(Gen2.TariE.TARI_6_25US, com.thingmagic.Gen2.Tari.TARI_6_25US);
		
		
		DivideRatioToModuleMap = new HashMap<com.thingmagic.Gen2.DivideRatio, Gen2.DivideRatioE>();
		BankToModuleMap = new HashMap<com.thingmagic.Gen2.Bank, Gen2.MemBankE>();
		SessionToModuleMap = new HashMap<com.thingmagic.Gen2.Session, Gen2.SessionE>();
		TagEncodingToModuleMap = new HashMap<com.thingmagic.Gen2.TagEncoding, Gen2.TagEncodingE>();
		TargetToModuleMap = new HashMap<com.thingmagic.Gen2.Target, Gen2.TargetE>();
		WriteModeToModuleMap = new HashMap<com.thingmagic.Gen2.WriteMode, Gen2.WriteModeE>();
		RegionToModuleMap = new HashMap<com.thingmagic.Reader.Region, Region.RegionE>();
		TagProtocolToModuleMap = new HashMap<com.thingmagic.TagProtocol, TagProtocol.TagProtocolE>();
		TariToModuleMap = new HashMap<com.thingmagic.Gen2.Tari, Gen2.TariE>();
		
		DivideRatioToModuleMap.put(com.thingmagic.Gen2.DivideRatio.DR64_3, Gen2.DivideRatioE.DR64_3);
    	DivideRatioToModuleMap.put(com.thingmagic.Gen2.DivideRatio.DR8, Gen2.DivideRatioE.DR8);
    	
    	BankToModuleMap.put(com.thingmagic.Gen2.Bank.EPC, Gen2.MemBankE.EPC);
		BankToModuleMap.put(com.thingmagic.Gen2.Bank.RESERVED, Gen2.MemBankE.RESERVED);
		BankToModuleMap.put(com.thingmagic.Gen2.Bank.TID, Gen2.MemBankE.TID);
		BankToModuleMap.put(com.thingmagic.Gen2.Bank.USER, Gen2.MemBankE.USER);
		
		SessionToModuleMap.put(com.thingmagic.Gen2.Session.S0, Gen2.SessionE.Session0);
		SessionToModuleMap.put(com.thingmagic.Gen2.Session.S1, Gen2.SessionE.Session1);
		SessionToModuleMap.put(com.thingmagic.Gen2.Session.S2, Gen2.SessionE.Session2);
		SessionToModuleMap.put(com.thingmagic.Gen2.Session.S3, Gen2.SessionE.Session3);
		
		TagEncodingToModuleMap.put(com.thingmagic.Gen2.TagEncoding.FM0, Gen2.TagEncodingE.FM0);
		TagEncodingToModuleMap.put(com.thingmagic.Gen2.TagEncoding.M2, Gen2.TagEncodingE.M2);
		TagEncodingToModuleMap.put(com.thingmagic.Gen2.TagEncoding.M4, Gen2.TagEncodingE.M4);
		TagEncodingToModuleMap.put(com.thingmagic.Gen2.TagEncoding.M8, Gen2.TagEncodingE.M8);
		
		TargetToModuleMap.put(com.thingmagic.Gen2.Target.A, Gen2.TargetE.A);
		TargetToModuleMap.put(com.thingmagic.Gen2.Target.AB, Gen2.TargetE.AB);
		TargetToModuleMap.put(com.thingmagic.Gen2.Target.B, Gen2.TargetE.B);
		TargetToModuleMap.put(com.thingmagic.Gen2.Target.BA, Gen2.TargetE.BA);
		
		WriteModeToModuleMap.put(com.thingmagic.Gen2.WriteMode.BLOCK_ONLY, Gen2.WriteModeE.BLOCK_ONLY);
		WriteModeToModuleMap.put(com.thingmagic.Gen2.WriteMode.WORD_ONLY, Gen2.WriteModeE.WORD_ONLY);
		
		// The reverse region map must stay the exact inverse of the forward one; a library region
		// outside these four reads back as null.
		RegionToModuleMap.put(com.thingmagic.Reader.Region.EU, Region.RegionE.Europe);
		RegionToModuleMap.put(com.thingmagic.Reader.Region.KR, Region.RegionE.Korea);
		RegionToModuleMap.put(com.thingmagic.Reader.Region.NA, Region.RegionE.NA);
		RegionToModuleMap.put(com.thingmagic.Reader.Region.PRC, Region.RegionE.China);
		
		TagProtocolToModuleMap.put(com.thingmagic.TagProtocol.GEN2, TagProtocol.TagProtocolE.Gen2);
		TagProtocolToModuleMap.put(com.thingmagic.TagProtocol.ISO180006B, TagProtocol.TagProtocolE.ISO18000_6B);
		
		TariToModuleMap.put(com.thingmagic.Gen2.Tari.TARI_12_5US, Gen2.TariE.TARI_12_5US);
		TariToModuleMap.put(com.thingmagic.Gen2.Tari.TARI_25US, Gen2.TariE.TARI_25US);
		TariToModuleMap.put(com.thingmagic.Gen2.Tari.TARI_6_25US, Gen2.TariE.TARI_6_25US);
		// InitParams runs last. Its anonymous actions capture this instance and look up the maps
		// only when invoked, so they always see the filled maps.
		InitParams();
    }
    
    /**
     * Translates a library exception into the module hierarchy by matching substrings of its
     * runtime class name rather than by instanceof. Every matched branch throws. A class name that
     * matches none of the five tests makes the method return normally, so callers continue to
     * their fallback return value. Example: a ReaderCodeException carrying 0x302 becomes an
     * OpFailedException with HARDWAREALERT_EORROR, the raw code 0x302 and the original message.
     */
    private void Convert_Type(com.thingmagic.ReaderException tmrex) throws ReaderException
    {
    	if(tmrex.getClass().getName().contains("ReaderCodeException"))
		{
    		ReaderCodeException rce = (ReaderCodeException)tmrex;
		    int code = rce.getCode();
		    // The code is passed both classified and raw, so callers can still tell apart codes
		    // that share a category.
		    throw new OpFailedException(Get_ERROR(code), code, tmrex.getMessage());
		}
		else if(tmrex.getClass().getName().contains("ReaderCommException"))
		{
		   throw new CommunicationException(ReaderException.ERROR.PORT_OP_EORROR, tmrex.getMessage());
		}
		else if(tmrex.getClass().getName().contains("ReaderParseException"))
		{
		   // Parse failures drop the library message and pass the fixed text "need_reset" instead.
		   throw new CommunicationException(ReaderException.ERROR.COMMUNICATION_DATA_EORROR,"need_reset");
		}
		else if(tmrex.getClass().getName().contains("ReaderFatalException"))
		{
		   throw new SeriousException(ReaderException.ERROR.SERIOUS_EORROR, tmrex.getMessage());
		}
		else if(tmrex.getClass().getName().contains("ReaderException"))
		{
		  // Catch-all for any class name containing "ReaderException", such as the library base
		  // class. None of the four names tested above contains that exact substring.
		  throw new ReaderException(ReaderException.ERROR.UNDEFINE_EORROR, tmrex.getMessage());
		}
    }
    
    /**
     * Classifies a library status code into a module error category using explicit case lists.
     * Codes are grouped by their high byte, but not every code inside a group is listed. Example:
     * 0x40A gives OPFAILED_EORROR, while 0x40D, which is absent from the list, falls to
     * UNDEFINE_EORROR.
     */
    private ReaderException.ERROR Get_ERROR(int code)
    {
    	ReaderException.ERROR err = null;
    	switch (code)
		{
			case 0x100:
			case 0x101:
			case 0x102:
			case 0x103:
			case 0x104:
			case 0x105:
			case 0x106:
			case 0x109:
			case 0x10A:
			case 0x200:
			case 0x201:
			case 0x300:
			case 0x301:
				err=ReaderException.ERROR.COMMUNICATION_DATA_EORROR;
				break;
			// 0x302 to 0x306 share the hardware alert category with the 0x5xx group below, while
			// 0x300 and 0x301 stay with the communication data group above.
			case 0x302:
			case 0x303:
			case 0x304:
			case 0x305:
			case 0x306:
				err=ReaderException.ERROR.HARDWAREALERT_EORROR;
				break;
			case 0x400:
			case 0x401:
			case 0x402:
			case 0x403:
			case 0x404:
			case 0x405:
			case 0x406:
			case 0x407:
			case 0x408:
			case 0x409:
			case 0x40A:
			case 0x40B:
			case 0x40C:
			case 0x40E:
			case 0x40F:
			case 0x420:
			case 0x423:
			case 0x424:
			case 0x42B:
			case 0x42F:
			case 0x430:
				err=ReaderException.ERROR.OPFAILED_EORROR;
				break;
			case 0x500:
			case 0x501:
			case 0x502:
			case 0x503:
			case 0x504:
			case 0x505:
				err=ReaderException.ERROR.HARDWAREALERT_EORROR;
				break;
			case 0x600:
			case 0x601:
			case 0x602:
			case 0x603:
				err=ReaderException.ERROR.TAG_EORROR;
				break;
			// Only these two codes in the 0x7fxx range count as serious; any other 0x7fxx value
			// lands in default.
			case 0x7f00:
			case 0x7f01:
				err=ReaderException.ERROR.SERIOUS_EORROR;
				break;
			default:
				err=ReaderException.ERROR.UNDEFINE_EORROR;
		}
    	return err;
    }
    

	/**
	 * Recognises a module tag filter by its exact binary class name, including the $ of the nested
	 * class, so a subclass of either filter type is not matched. An unrecognised filter yields
	 * null, the same value the callers use when no target is given.
	 */
	private com.thingmagic.TagFilter Convert_Type(TagFilter tf)
	{
		com.thingmagic.TagFilter tmtf = null;
    	if(tf.getClass().getName().equals("com.norrilin.Gen2$Gen2TagFilter"))
    	{
    		Gen2.Gen2TagFilter g2tf = (Gen2.Gen2TagFilter)tf;
    		// The Gen2 filter's bank is translated through BankToThingmagicMap. Invert flag,
    		// address, length and data go into the library Select unchanged.
    		com.thingmagic.Gen2.Bank tmbank = BankToThingmagicMap.get(g2tf.GetAttribe());
    		tmtf = new com.thingmagic.Gen2.Select(g2tf.Invert(), tmbank, g2tf.Filteraddress(), g2tf.Filterlength(), g2tf.FilterData());
    	}
    	else if(tf.getClass().getName().equals("com.norrilin.ISO180006B$ISO6BTagFilter"))
    	{
    		ISO180006B.ISO6BTagFilter isotf = (ISO180006B.ISO6BTagFilter)tf;
    		// An ISO 18000-6B filter becomes an Iso180006b.TagData built from its data field.
    		tmtf = new Iso180006b.TagData(isotf.data);
    	}
    	
    	return tmtf;
	}
	
	/**
	 * Only the EPC bytes are carried over, so td must be non-null.
	 */
	private com.thingmagic.TagData Convert_Type(TagData td)
	{
		return new com.thingmagic.TagData(td.Epc());
	}
	
	/**
	 * Gen2 lock actions are recognised by exact class name. Every other action is cast to
	 * ISO180006B.LockAction, so an action of a third type fails with ClassCastException.
	 */
	private com.thingmagic.TagLockAction Convert_Type(TagLockAction tla)
	{
		com.thingmagic.TagLockAction tmtla = null;
		if(tla.getClass().getName().equals("com.norrilin.Gen2$Gen2LockAction"))
    	{
    		Gen2.Gen2LockAction g2la = (Gen2.Gen2LockAction)tla;
    		// mask and action are passed through unchanged as the library lock bits.
    		tmtla = new com.thingmagic.Gen2.LockAction(g2la.mask, g2la.action);
    	}
		else
		{
			ISO180006B.LockAction isola = (ISO180006B.LockAction)tla;
			tmtla = new Iso180006b.LockAction(isola.address);
		}
		return tmtla;
	}
	
	private TagReadData Convert_Type(com.thingmagic.TagReadData tmtrd) throws ReaderException
	{
		// Builds the module read record from the library one field by field, in constructor order:
		// EPC bytes, antenna, read count, RSSI, frequency and time.
		return new TagReadData(tmtrd.getTag().epcBytes(), tmtrd.getAntenna(), tmtrd.getReadCount(), tmtrd.getRssi(), tmtrd.getFrequency(), tmtrd.getTime());
	}
	
	private GPioPin Convert_Type(com.thingmagic.Reader.GpioPin tmgp)
	{
		// GPIO pins convert field by field in both directions: id to ID and high to High.
		return new GPioPin(tmgp.id, tmgp.high);
	}
	
	private com.thingmagic.Reader.GpioPin Convert_Type(GPioPin gpin)
	{
		return new com.thingmagic.Reader.GpioPin(gpin.ID(), gpin.High());
	}
	
	/**
	 * Translates a module tag operation by instanceof checks, so an object matches the first
	 * branch whose type it extends. Banks go through BankToThingmagicMap. An unrecognised
	 * operation returns null, and the read plan code passes that null to the library in the
	 * operation slot.
	 */
	private com.thingmagic.TagOp Convert_Type(TagOp top)
	{
		if(top instanceof Gen2.BlockPermaLock)
		{
			Gen2.BlockPermaLock bpl = (Gen2.BlockPermaLock)top;
			return new com.thingmagic.Gen2.BlockPermaLock(this.BankToThingmagicMap.get(bpl.Bank), 
					bpl.ReadLock, bpl.BlockPtr, bpl.BlockRange, bpl.Mask);
		}
		else if(top instanceof Gen2.BlockWrite)
		{
			Gen2.BlockWrite bw = (Gen2.BlockWrite)top;
			return new com.thingmagic.Gen2.BlockWrite(this.BankToThingmagicMap.get(bw.Bank), bw.WordPtr, bw.WordCount, bw.Data);
		}
		else if(top instanceof Gen2.Kill)
		{
			Gen2.Kill ki = (Gen2.Kill)top;
			return new com.thingmagic.Gen2.Kill(ki.KillPassword);
		}
		else if(top instanceof Gen2.Lock)
		{
			Gen2.Lock lo = (Gen2.Lock)top;
			// The nested lock action goes through the TagLockAction overload and is then cast to
			// the Gen2 library type, so a Gen2.Lock must carry a Gen2LockAction.
			return new com.thingmagic.Gen2.Lock(lo.AccessPassword, (com.thingmagic.Gen2.LockAction)Convert_Type(lo.Action));
		}
		else if(top instanceof Gen2.ReadData)
		{
			Gen2.ReadData rd = (Gen2.ReadData)top;
			// The library constructor takes the word count as a byte, so Len is narrowed. Values
			// up to 127 pass unchanged; 200 would arrive as -56.
			return new com.thingmagic.Gen2.ReadData(BankToThingmagicMap.get(rd.Bank), rd.WordAddress, (byte)rd.Len);
		}
		else if(top instanceof Gen2.WriteData)
		{
			Gen2.WriteData wd = (Gen2.WriteData)top;
			return new com.thingmagic.Gen2.WriteData(BankToThingmagicMap.get(wd.Bank), wd.WordAddress, wd.Data);
		}
		else if(top instanceof Gen2.WriteTag)
		{
			Gen2.WriteTag wt = (Gen2.WriteTag)top;
			// The module EPC bytes are wrapped in library Gen2 tag data to form the new EPC.
			return new com.thingmagic.Gen2.WriteTag(new com.thingmagic.Gen2.TagData(wt.Epc.Epc()));
		}
		
		return null;
	}
	
	@Override
	public void DisConnect() 
	{
		// destroy releases the library connection; the field keeps its reference afterwards.
		if(tmReader != null)
			tmReader.destroy();
	}
	
	/**
	 * Chooses a connection URI from the shape of path, then creates and connects the library
	 * reader. It applies antenna wiring for some reader types, then sets region PRC and antenna
	 * port checking. Library errors are converted, so callers only see module exceptions.
	 */
	@Override
	protected void InitMrdr(String path, ReaderType.ReaderTypeE type) throws ReaderException 
	{
		try
		{
			
			if(path.toLowerCase().indexOf("com")>=0 && path.indexOf('.')<0 && path.indexOf(':')<0)
	    	{
	    		tmReader = com.thingmagic.Reader.create("eapi:///" + path, type);
	    		// Serial connections get a fixed baud rate of 115200, set before connect runs.
	    		tmReader.paramSet("/reader/baudRate", 115200);
	    	}
	    	else
	    	{
	    		
	    		if(type == ReaderType.ReaderTypeE.M45_FOURANTS)
	    		{
	    			tmReader = com.thingmagic.Reader.create("tmr://" + path + "/", type);
	    		}
	    		else
	    		{
	    			tmReader = com.thingmagic.Reader.create("eapi:///" + path, type);
	    		}
	    	}
			
			// connect must come before the antenna, region and port-check paramSet calls below.
			tmReader.connect();
			
			if(type == ReaderType.ReaderTypeE.M5E_A7_FOURANTS || type == ReaderType.ReaderTypeE.M5E_NA7_FOURANTS){
				// Each row is {logical antenna, transmit port, receive port}. Antennas 3 and 4
				// reuse physical ports 1 and 2, and GPO 2 is given as the port switch output.
				int[][] ants_map = { { 1, 1, 1 }, { 2, 2, 2 }, { 3, 1, 1 }, { 4, 2, 2 } };
				try {
					tmReader.paramSet("/reader/antenna/txRxMap", ants_map);
					tmReader.paramSet("/reader/antenna/portSwitchGpos", new int[] { 2 });
				} catch (com.thingmagic.ReaderException re) {
					// On failure the half-configured reader is destroyed before the exception is
					// rethrown to the outer catch, which converts it.
					tmReader.destroy();
					throw re;
				}
			}else if(type == ReaderType.ReaderTypeE.M5E_NA7_THREEANTS){
				// 三天线
				int[][] ants_map = { { 1, 2, 2}, { 2, 1, 1 }, { 3, 1, 1 } };
				// In the map above, antenna 1 transmits and receives on port 2, antennas 2 and 3
				// both use port 1, and GPO 1 is the switch output.
				try {
					tmReader.paramSet("/reader/antenna/txRxMap", ants_map);
					tmReader.paramSet("/reader/antenna/portSwitchGpos", new int[] { 1 });
				} catch (com.thingmagic.ReaderException re) {
					tmReader.destroy();
					throw re;
				}
			}
			// The region is set to PRC on every connection, so a caller wanting another region
			// must set Reader_Region_Id afterwards.
			tmReader.paramSet(ParamNames.Reader_Region_Id, com.thingmagic.Reader.Region.PRC);
			// Antenna port checking is switched on for every connection type.
			tmReader.paramSet(ParamNames.Reader_Antenna_CheckPort, true);

		}
		catch (com.thingmagic.ReaderException tmrex)
		{
			// Converted exceptions leave InitMrdr; tmReader may already be assigned by then.
			Convert_Type(tmrex);
		}
		
	}

	/**
	 * Writes the EPC from td to the tag chosen by tf, or passes a null filter when tf is null; td
	 * is required.
	 */
	@Override
	protected void InitTag__(TagFilter tf, TagData td) throws ReaderException
	{
		com.thingmagic.TagFilter tmtf = null;
		if(tf!=null)
			tmtf = Convert_Type(tf);
		
		com.thingmagic.TagData tmtd = Convert_Type(td);
		
		try 
		{
			tmReader.writeTag(tmtf, tmtd);
		} catch (com.thingmagic.ReaderException e) {
			Convert_Type(e);
		}
		
	}

	/**
	 * The int password is wrapped in a library Gen2 password whatever the filter type.
	 */
	@Override
	protected void KillTag__(TagFilter target, int password) throws ReaderException
	{
		com.thingmagic.TagFilter tmtf = null;
		if(target!=null)
			tmtf = Convert_Type(target);
		try 
		{
			tmReader.killTag(tmtf, new com.thingmagic.Gen2.Password(password));
		} catch (com.thingmagic.ReaderException e) {
			Convert_Type(e);
		}
	}
	/**
	 * action is converted outside the try, so only exceptions raised by lockTag itself are
	 * translated.
	 */
	@Override
	protected void LockTag__(TagFilter target, TagLockAction action) throws ReaderException
	{
		com.thingmagic.TagFilter tmtf = null;
		if(target!=null)
			tmtf = Convert_Type(target);
		
		com.thingmagic.TagLockAction tmtla = Convert_Type(action);
		try
		{
			tmReader.lockTag(tmtf, tmtla);
		} catch (com.thingmagic.ReaderException e) {
			Convert_Type(e);
		}
	}
	/**
	 * bank may be any enum. Only a Gen2.MemBankE is mapped; any other value, including null, reads
	 * from the EPC bank. The bank reaches the library as the ordinal of the mapped constant, so
	 * the call depends on the declaration order of com.thingmagic.Gen2.Bank.
	 */
	@SuppressWarnings("hiding")
	@Override
	protected <E extends Enum<E>> byte[] ReadTagMemBytes__(TagFilter target, E bank, int byteAddress, int byteCount) throws ReaderException
	{
		com.thingmagic.TagFilter tmtf = null;
		if(target!=null)
			tmtf = Convert_Type(target);
		
		com.thingmagic.Gen2.Bank tmbank = com.thingmagic.Gen2.Bank.EPC;
		if(bank instanceof Gen2.MemBankE)
		{
			tmbank = BankToThingmagicMap.get(bank);
		}
		
		try 
		{
			return tmReader.readTagMemBytes(tmtf, tmbank.ordinal(), byteAddress, byteCount);
		} catch (com.thingmagic.ReaderException e) {
			Convert_Type(e);
		}
		// Reached only when Convert_Type returns without throwing; callers then get an empty array
		// rather than null.
		return new byte[0];
	}

	/**
	 * Unlike the byte variant, bank is mapped with no fallback, so a null bank gives a null lookup
	 * and fails at ordinal().
	 */
	@Override
	protected short[] ReadTagMemWords__(TagFilter target, Gen2.MemBankE bank, int wordAddress, int wordCount) throws ReaderException
	{
		com.thingmagic.TagFilter tmtf = null;
		if(target!=null)
			tmtf = Convert_Type(target);
		
		com.thingmagic.Gen2.Bank tmbank = BankToThingmagicMap.get(bank);
		
		try 
		{
			return tmReader.readTagMemWords(tmtf, tmbank.ordinal(), wordAddress, wordCount);
		} catch (com.thingmagic.ReaderException e) {
			Convert_Type(e);
		}
		
		return new short[0];
	}
	/**
	 * The *_arm7b methods cast tmReader to SerialReader. They need a connected reader of that
	 * class; any other class fails with ClassCastException instead of a module exception.
	 */
	public String[] GetIP_arm7b() throws ReaderException
	{
		try 
		{
			return ((SerialReader)tmReader).GetIP();
		} catch (com.thingmagic.ReaderException  e) {
			Convert_Type(e);
		}
		
		return new String[0];
		
	}
	/**
	 * The SerialReader call already returns the module GPioPin type, so no conversion step is
	 * applied.
	 */
	public GPioPin[] GpioGet_arm7b()throws ReaderException
	{
		try 
		{
			return ((SerialReader)tmReader).IOGET_Arm();
		} catch (com.thingmagic.ReaderException  e) {
			Convert_Type(e);
		}
		
		return new GPioPin[0];
	}
	
	/**
	 * Pins are passed as given; false is returned only on the path where Convert_Type does not
	 * throw.
	 */
	public boolean GpioSet_arm7b(GPioPin[] gp)throws ReaderException
	{
		try 
		{
			return ((SerialReader)tmReader).IOSET_Arm(gp);
		} catch (com.thingmagic.ReaderException  e) {
			Convert_Type(e);
		}
		
		return false;
	}
	
	/**
	 * Address, subnet mask and gateway are forwarded as strings in that order.
	 */
	public void SetIP_arm7b(String ip, String subnet, String gateway)throws ReaderException
	{
		try 
		{
			((SerialReader)tmReader).SetIP(ip, subnet, gateway);
		} catch (com.thingmagic.ReaderException  e) {
			Convert_Type(e);
		}
	}

	/**
	 * Reads for duration and converts each library record in order, so result index i matches
	 * library record i. If conversion returns without throwing, the method returns null rather
	 * than an empty array.
	 */
	@Override
	protected TagReadData[] read__(long duration) throws ReaderException
	{
		TagReadData[] trds = null;
		try 
		{
			com.thingmagic.TagReadData[] tmtrds = tmReader.read(duration);
			trds = new TagReadData[tmtrds.length];
			for(int i = 0; i<tmtrds.length; i++)
				trds[i] = Convert_Type(tmtrds[i]);
			
			return trds;
		} catch (com.thingmagic.ReaderException  e) {
			Convert_Type(e);
		}
		
		return trds;
	}
	
	@Override
	protected GPioPin[] GPIGet__() throws ReaderException
	{
		try
		{
			// Each library input pin converts one to one; null is returned only when Convert_Type
			// does not throw.
			com.thingmagic.Reader.GpioPin[] tmgps = tmReader.gpiGet();
			GPioPin[] gpins = new GPioPin[tmgps.length];
			for(int i = 0; i<gpins.length; i++)
				gpins[i]  = Convert_Type(tmgps[i]);
			return gpins;
		}
		catch(com.thingmagic.ReaderException ex)
		{
			Convert_Type(ex);
		}
		return null;
	}
	
	@Override
	protected void GPOSet__(GPioPin[] state) throws ReaderException
	{
		// state must be non-null. Pins are converted before the try and the array length is kept.
		com.thingmagic.Reader.GpioPin[] tmgp = new com.thingmagic.Reader.GpioPin[state.length];
		for(int i = 0; i<tmgp.length; i++)
			tmgp[i] = Convert_Type(state[i]);
		
		try
		{
			tmReader.gpoSet(tmgp);
		}
		catch(com.thingmagic.ReaderException ex)
		{
			Convert_Type(ex);
		}
	} 

	/**
	 * Clears the parameter table, then registers each parameter with a name, value type, initial
	 * value, flag and action. The flag is true for every entry with a SettingAction or no action,
	 * and false for every ReadOnlyAction entry. Each action forwards to the library parameter of
	 * the same name, converting enums through the map pairs where types differ, so all of them
	 * need tmReader from InitMrdr. A trailing return val is reached only when conversion does not
	 * throw.
	 */
	private void InitParams()
	{
		paramClear();
		
		// 是否检测天线端口
		addParam(ParamNames.Reader_Antenna_CheckPort, Boolean.class, false, true, new SettingAction() {
			@Override
			public Object Get(Object val) throws ReaderException {
				try {
					// The library object is returned with no cast or conversion.
					return tmReader.paramGet(ParamNames.Reader_Antenna_CheckPort);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}

			@Override
			public Object Set(Object val) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.Reader_Antenna_CheckPort, val);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
		});
		
		//添加连接状态的天线列表
		addParam(ParamNames.Reader_Antenna_ConnectedPortList, int[].class,null, false, new ReadOnlyAction() {
			@Override
			public Object Get(Object val) throws ReaderException {
				int[] connectedants = null; 
				try {
					connectedants =  (int[])tmReader.paramGet(ParamNames.Reader_Antenna_ConnectedPortList);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return connectedants;
			}
		
		});
		//添加天线列表
		addParam(ParamNames.Reader_Antenna_PortList, int[].class,null, false, new ReadOnlyAction() {
			@Override
			public Object Get(Object val) throws ReaderException {
				int[] PortList = null; 
				try {
					PortList =  (int[])tmReader.paramGet(ParamNames.Reader_Antenna_PortList);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return PortList;
			}
		
		});
		
		
		addParam(ParamNames.Reader_Gen2_AccessPassword, Password.class,null, true, new SettingAction() {
			
			@Override
			public Object Get(Object val) throws ReaderException {
				// The library password is rewrapped as a Gen2Password; a null library value leaves
				// pwd null.
				Gen2.Gen2Password pwd = null;
				com.thingmagic.Gen2.Password tmpwd = null;
				try {
					tmpwd = (com.thingmagic.Gen2.Password)tmReader.paramGet(ParamNames.Reader_Gen2_AccessPassword);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				
				if(tmpwd != null)
					pwd = new Gen2.Gen2Password(tmpwd.password);
				
				return pwd;
			}
			
			@Override
			public Object Set(Object val) throws ReaderException {
				try {
					// Set accepts only a Gen2Password, although the entry is declared with type
					// Password; another Password subtype fails the cast.
					Gen2.Gen2Password pwd = (Gen2.Gen2Password)val;
					com.thingmagic.Gen2.Password tmpassword = new com.thingmagic.Gen2.Password(pwd.password);
					tmReader.paramSet(ParamNames.Reader_Gen2_AccessPassword, tmpassword);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
		});
		
		addParam(ParamNames.Reader_Gen2_BLF, Integer.class,null, true, new SettingAction() {
			
			@Override
			public Object Get(Object val) throws ReaderException {
				// gen2blf starts at 0, which is returned when the call fails and conversion does
				// not throw.
				int gen2blf = 0;
				try {
					gen2blf = (Integer)tmReader.paramGet(ParamNames.Reader_Gen2_BLF);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}

				return gen2blf;
			}
			
			@Override
			public Object Set(Object val) throws ReaderException {
				try {
					
					tmReader.paramSet(ParamNames.Reader_Gen2_BLF, val);
					
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
		});
		
		addParam(ParamNames.Reader_Gen2_Q, Gen2.Q.class,null, true, new SettingAction() {
			
			@Override
			public Object Get(Object val) throws ReaderException {
				com.thingmagic.Gen2.Q tmgen2q = null;
				try {
					tmgen2q = (com.thingmagic.Gen2.Q)tmReader.paramGet(ParamNames.Reader_Gen2_Q);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				
				// Any Q that is not dynamic is treated as a static Q, and its initialQ is copied
				// into a new module StaticQ.
				if(tmgen2q instanceof com.thingmagic.Gen2.DynamicQ)
					return new Gen2.DynamicQ();
				else
					return new Gen2.StaticQ(((com.thingmagic.Gen2.StaticQ)tmgen2q).initialQ);
			}
			
			@Override
			public Object Set(Object val) throws ReaderException {
				try {
					Gen2.Q mtq = (Gen2.Q)val;
					// The same split applies on write: DynamicQ becomes a fresh library DynamicQ,
					// and anything else is cast to Gen2.StaticQ.
					if(mtq instanceof Gen2.DynamicQ)
						tmReader.paramSet(ParamNames.Reader_Gen2_Q, new com.thingmagic.Gen2.DynamicQ());
					else
						tmReader.paramSet(ParamNames.Reader_Gen2_Q, new com.thingmagic.Gen2.StaticQ(((Gen2.StaticQ)val).initialQ));
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				
				return val;
			}
		});
		
		addParam(ParamNames.Reader_Gen2_Tari, Gen2.TariE.class,null, true, new SettingAction() {
			
			@Override
			public Object Get(Object val) throws ReaderException {
				com.thingmagic.Gen2.Tari tmtari = null;
				try {
					tmtari = (com.thingmagic.Gen2.Tari)tmReader.paramGet(ParamNames.Reader_Gen2_Tari);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				
				// A library Tari with no reverse entry reads back as null.
				return TariToModuleMap.get(tmtari);
			}
			
			@Override
			public Object Set(Object val) throws ReaderException {
				try {
					// val must be a Gen2.TariE; a value with no entry sends null to the library.
					tmReader.paramSet(ParamNames.Reader_Gen2_Tari, TariToThingmagicMap.get(val));
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
		});
		
		addParam(ParamNames.Reader_Gen2_Session, Gen2.SessionE.class,null, true, new SettingAction() {
			
			@Override
			public Object Get(Object val) throws ReaderException {
				com.thingmagic.Gen2.Session tmgen2ses = null;
				try {
					tmgen2ses = (com.thingmagic.Gen2.Session)tmReader.paramGet(ParamNames.Reader_Gen2_Session);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				
				// Session0 to Session3 translate to S0 to S3 and back through the paired maps.
				return SessionToModuleMap.get(tmgen2ses);
			}
			
			@Override
			public Object Set(Object val) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.Reader_Gen2_Session, SessionToThingmagicMap.get(val));
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
		});
		
		addParam(ParamNames.Reader_Gen2_TagEncoding, Gen2.TagEncodingE.class,null, true, new SettingAction() {
			
			@Override
			public Object Get(Object val) throws ReaderException {
				com.thingmagic.Gen2.TagEncoding gen2tage = null;
				try {
					gen2tage = (com.thingmagic.Gen2.TagEncoding)tmReader.paramGet(ParamNames.Reader_Gen2_TagEncoding);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				
				return TagEncodingToModuleMap.get(gen2tage);
			}
			
			@Override
			public Object Set(Object val) throws ReaderException {
				try {
					// FM0, M2, M4 and M8 map by identical names in both directions.
					tmReader.paramSet(ParamNames.Reader_Gen2_TagEncoding, TagEncodingToThingmagicMap.get(val));
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
		});
		
		addParam(ParamNames.Reader_Gen2_Target, Gen2.TargetE.class,null, true, new SettingAction() {
			
			@Override
			public Object Get(Object val) throws ReaderException {
				com.thingmagic.Gen2.Target gen2tar = null;
				try {
					gen2tar = (com.thingmagic.Gen2.Target)tmReader.paramGet(ParamNames.Reader_Gen2_Target);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				
				// A, AB, B and BA map by identical names in both directions.
				return TargetToModuleMap.get(gen2tar);
			}
			
			@Override
			public Object Set(Object val) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.Reader_Gen2_Target, TargetToThingmagicMap.get(val));
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				
				return val;
			}
		});
		
		// WriteMode is registered with WORD_ONLY and no action, so no library call is made for it
		// in this class.
		addParam(ParamNames.Reader_Gen2_WriteMode, Gen2.WriteModeE.class, Gen2.WriteModeE.WORD_ONLY, true, null);
		
		addParam(ParamNames.Reader_Radio_EnablePowerSave, Boolean.class,null, true, new SettingAction() {
			
			@Override
			public Object Get(Object val) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.Reader_Radio_EnablePowerSave);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
			
			@Override
			public Object Set(Object val) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.Reader_Radio_EnablePowerSave, val);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
		});
		
		addParam(ParamNames.Reader_Radio_PortReadPowerList, int[][].class,null, true,new SettingAction() {
			
			@Override
			public Object Get(Object val) throws ReaderException {
				try {
					// Per-port power lists pass through as raw int[][] with no conversion.
					return tmReader.paramGet(ParamNames.Reader_Radio_PortReadPowerList);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
			
			@Override
			public Object Set(Object val) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.Reader_Radio_PortReadPowerList, val);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
		});
		
		addParam(ParamNames.Reader_Radio_PortWritePowerList, int[][].class,null, true, new SettingAction() {
			
			@Override
			public Object Get(Object val) throws ReaderException {
				int[][] writepowlist = null;
				try {
					// Unlike the read list, the write list is cast to int[][] before it is
					// returned.
					writepowlist =  (int[][])tmReader.paramGet(ParamNames.Reader_Radio_PortWritePowerList);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return writepowlist;
			}

			@Override
			public Object Set(Object val) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.Reader_Radio_PortWritePowerList, val);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
		});
		
		addParam(ParamNames.Reader_Radio_PowerMax, Integer.class,null, false, new ReadOnlyAction() {
			
			@Override
			public Object Get(Object val) throws ReaderException {
				// PowerMax, PowerMin and Temperature are read-only and return the library objects
				// unchanged.
				try {
					return tmReader.paramGet(ParamNames.Reader_Radio_PowerMax);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
		});
		
		addParam(ParamNames.Reader_Radio_PowerMin, Integer.class,null, false, new ReadOnlyAction() {
			
			@Override
			public Object Get(Object val) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.Reader_Radio_PowerMin);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
		});
		
		addParam(ParamNames.Reader_Radio_Temperature, Integer.class,null, false, new ReadOnlyAction() {
			
			@Override
			public Object Get(Object val) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.Reader_Radio_Temperature);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
		});
		
		addParam(ParamNames.Reader_Radio_ReadPower, Integer.class,null, true, new SettingAction() {
			
			@Override
			public Object Get(Object val) throws ReaderException {
				try {
					// Read and write power values pass straight through in both directions.
					return tmReader.paramGet(ParamNames.Reader_Radio_ReadPower);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
			
			@Override
			public Object Set(Object val) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.Reader_Radio_ReadPower, val);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
		});
		
		addParam(ParamNames.Reader_Radio_WritePower, Integer.class,null, true, new SettingAction() {
			
			@Override
			public Object Get(Object val) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.Reader_Radio_WritePower);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
			
			@Override
			public Object Set(Object val) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.Reader_Radio_WritePower, val);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
		});
		
		addParam(ParamNames.Reader_Read_Plan, ReadPlan.class,new SimpleReadPlan(), true,new SettingAction() {
			
			@Override
			public Object Get(Object val) throws ReaderException {
				// Get returns val unchanged and never queries the library; the entry is registered
				// with a new SimpleReadPlan.
				return val;
			}
			
			@Override
			public Object Set(Object val) throws ReaderException {
				try {
					
					// Anything that is not a SimpleReadPlan is cast to MultiReadPlan. Sub-plan i
					// becomes library sub-plan i; the library MultiReadPlan is then set and val
					// returned early.
					if(!(val instanceof SimpleReadPlan))
					{
						MultiReadPlan rp = (MultiReadPlan)val;
						// The library array is sized from Length(), so getSRPlan must answer for
						// every index from 0 to Length()-1.
						com.thingmagic.SimpleReadPlan[] tmsrp = new com.thingmagic.SimpleReadPlan[rp.Length()];
						for(int i = 0; i< tmsrp.length; i++)
						{
							
							// Four constructor shapes cover filter and operation each being
							// present or null. With neither present, the two-argument constructor
							// is used and weight is not passed.
							if(rp.getSRPlan(i).TF()==null)
							{
								if(rp.getSRPlan(i).TOP()==null)
								{
									tmsrp[i] = new com.thingmagic.SimpleReadPlan(rp.getSRPlan(i).Ants(), 
											TagProtocolToThingmagicMap.get(rp.getSRPlan(i).TagProtocol()));
								}
								else
								{
									// With only an operation, the filter slot gets an explicit
									// null. Example: antennas {1,2}, Gen2, no filter and a
									// ReadData op become SimpleReadPlan({1,2}, GEN2, null, library
									// ReadData, weight).
									tmsrp[i] = new com.thingmagic.SimpleReadPlan(rp.getSRPlan(i).Ants(), 
											TagProtocolToThingmagicMap.get(rp.getSRPlan(i).TagProtocol()), null, Convert_Type(rp.getSRPlan(i).TOP()), rp.getSRPlan(i).weight);
								}
							}
							else
							{
								if(rp.getSRPlan(i).TOP()==null)
								{
									tmsrp[i] = new com.thingmagic.SimpleReadPlan(rp.getSRPlan(i).Ants(), 
											TagProtocolToThingmagicMap.get(rp.getSRPlan(i).TagProtocol()), Convert_Type(rp.getSRPlan(i).TF()), rp.getSRPlan(i).weight);
								}
								else
								{
									tmsrp[i] = new com.thingmagic.SimpleReadPlan(rp.getSRPlan(i).Ants(), 
											TagProtocolToThingmagicMap.get(rp.getSRPlan(i).TagProtocol()), Convert_Type(rp.getSRPlan(i).TF()), Convert_Type(rp.getSRPlan(i).TOP()), rp.getSRPlan(i).weight);
								}
							}
	
						}
						
						com.thingmagic.MultiReadPlan tmmrp = new com.thingmagic.MultiReadPlan(tmsrp);
						tmReader.paramSet(ParamNames.Reader_Read_Plan, tmmrp);
						return val;
					}
					
					// The single-plan path repeats the sub-plan logic above and sets the plan
					// directly, without wrapping it in a MultiReadPlan.
					SimpleReadPlan rp = (SimpleReadPlan)val;
					com.thingmagic.SimpleReadPlan tmsrp = null;

					if(rp.TF()==null)
					{
						if(rp.TOP()==null)
						{
							tmsrp = new com.thingmagic.SimpleReadPlan(rp.Ants(), 
									TagProtocolToThingmagicMap.get(rp.TagProtocol()));
						}
						else
						{
							tmsrp = new com.thingmagic.SimpleReadPlan(rp.Ants(), 
									TagProtocolToThingmagicMap.get(rp.TagProtocol()), null, Convert_Type(rp.TOP()), rp.weight);
						}
					}
					else
					{
						if(rp.TOP()==null)
						{
							tmsrp = new com.thingmagic.SimpleReadPlan(rp.Ants(), 
									TagProtocolToThingmagicMap.get(rp.TagProtocol()), Convert_Type(rp.TF()), rp.weight);
						}
						else
						{
							tmsrp = new com.thingmagic.SimpleReadPlan(rp.Ants(), 
									TagProtocolToThingmagicMap.get(rp.TagProtocol()), Convert_Type(rp.TF()), Convert_Type(rp.TOP()), rp.weight);
						}
					}
					
					tmReader.paramSet(ParamNames.Reader_Read_Plan, tmsrp);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
		});
		
		addParam(ParamNames.Reader_Region_HopTable, int[].class,null, true, new SettingAction() {
			
			@Override
			public Object Get(Object val) throws ReaderException {
				try {
					// The hop table is an int[] passed through unchanged in both directions.
					return tmReader.paramGet(ParamNames.Reader_Region_HopTable);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				
				return val;
			}
			
			@Override
			public Object Set(Object val) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.Reader_Region_HopTable, val);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
		});
		
		addParam(ParamNames.Reader_Region_Id, Region.RegionE.class,null, true, new SettingAction() {
			
			@Override
			public Object Get(Object val) throws ReaderException {
				try {
					com.thingmagic.Reader.Region tmrre = (com.thingmagic.Reader.Region)tmReader.paramGet(ParamNames.Reader_Region_Id);
					// A library region outside the four mapped ones reads back as null.
					return RegionToModuleMap.get(tmrre);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				
				return val;
			}
			
			@Override
			public Object Set(Object val) throws ReaderException {
				try {
					// A region with no forward entry sends null to the library.
					tmReader.paramSet(ParamNames.Reader_Region_Id, RegionToThingmagicMap.get(val));
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
		});
		
		addParam(ParamNames.Reader_Tagop_Antenna, Integer.class,null, true, new SettingAction() {
			
			@Override
			public Object Get(Object val) throws ReaderException {
				try {
					// The tag-operation antenna is a plain Integer passed through.
					return tmReader.paramGet(ParamNames.Reader_Tagop_Antenna);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				
				return val;
			}
			
			@Override
			public Object Set(Object val) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.Reader_Tagop_Antenna, val);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
		});
		
		addParam(ParamNames.Reader_Tagop_Protocol, TagProtocol.TagProtocolE.class,null, true, new SettingAction() {
			
			@Override
			public Object Get(Object val) throws ReaderException {
				try {
					com.thingmagic.TagProtocol tmtp = (com.thingmagic.TagProtocol)tmReader.paramGet(ParamNames.Reader_Tagop_Protocol);
					// Only Gen2 and ISO180006B have reverse entries; any other library protocol
					// reads back as null.
					return TagProtocolToModuleMap.get(tmtp);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				
				return val;
			}
			
			@Override
			public Object Set(Object val) throws ReaderException {
				try {
					
					tmReader.paramSet(ParamNames.Reader_Tagop_Protocol, TagProtocolToThingmagicMap.get(val));
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
		});
		
		addParam(ParamNames.Reader_Version_Software, String.class,null, false, new ReadOnlyAction() {
			
			@Override
			public Object Get(Object val) throws ReaderException {
				try {
					// Software and hardware versions return the library strings as they come.
					return tmReader.paramGet(ParamNames.Reader_Version_Software);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
		});
		
		addParam(ParamNames.Reader_Version_Hardware, String.class,null, false, new ReadOnlyAction() {
			
			@Override
			public Object Get(Object val) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.Reader_Version_Hardware);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
		});
		
		// Supported protocols are declared and returned as library TagProtocol[] values, not
		// converted to module enums.
		addParam(ParamNames.Reader_Version_SupportedProtocols, com.thingmagic.TagProtocol[].class,null, false, new ReadOnlyAction() {
			
			@Override
			public Object Get(Object val) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.Reader_Version_SupportedProtocols);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
		});
		
		// Command timeout starts at 1000 and transport timeout at 100; both pass through
		// unchanged.
		addParam(ParamNames.Reader_CommandTimeout, Integer.class,1000, true, new SettingAction() {
			
			@Override
			public Object Get(Object val) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.Reader_CommandTimeout);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
			
			@Override
			public Object Set(Object val) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.Reader_CommandTimeout, val);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
		});
		
		addParam(ParamNames.Reader_TransportTimeout, Integer.class,100, true, new SettingAction() {
			
			@Override
			public Object Get(Object val) throws ReaderException {
				try {
					return tmReader.paramGet(ParamNames.Reader_TransportTimeout);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
			
			@Override
			public Object Set(Object val) throws ReaderException {
				try {
					tmReader.paramSet(ParamNames.Reader_TransportTimeout, val);
				} catch (com.thingmagic.ReaderException ex) {
					Convert_Type(ex);
				}
				return val;
			}
		});
		
	}

	/**
	 * Writes data starting at the word address. bank must be non-null, as in ReadTagMemWords__,
	 * because the lookup has no fallback.
	 */
	@Override
	protected void WriteTagMemWords__(TagFilter target, Gen2.MemBankE bank, int address, short[] data) throws ReaderException
	{
		com.thingmagic.TagFilter tmtf = null;
		if(target!=null)
			tmtf = Convert_Type(target);
		
		com.thingmagic.Gen2.Bank tmbank = BankToThingmagicMap.get(bank);
		
		try 
		{
			tmReader.writeTagMemWords(tmtf, tmbank.ordinal(), address, data);
		} catch (com.thingmagic.ReaderException e) {
			Convert_Type(e);
		}
	}

	/**
	 * Shares the EPC fallback used by ReadTagMemBytes__ for null or non-Gen2 banks, and also
	 * passes the bank as an ordinal.
	 */
	@SuppressWarnings("hiding")
	@Override
	protected <E extends Enum<E>> void WriteTagMemBytes__(TagFilter target, E bank, int byteaddress, byte[] data) throws ReaderException
	{
		com.thingmagic.TagFilter tmtf = null;
		if(target!=null)
			tmtf = Convert_Type(target);
		
		com.thingmagic.Gen2.Bank tmbank = com.thingmagic.Gen2.Bank.EPC;
		if(bank instanceof Gen2.MemBankE)
		{
			tmbank = BankToThingmagicMap.get(bank);
		}
		
		try 
		{
			tmReader.writeTagMemBytes(tmtf, tmbank.ordinal(), byteaddress, data);
		} catch (com.thingmagic.ReaderException e) {
			Convert_Type(e);
		}
	}
	
	/**
	 * Forwards to the SerialReader reset; like the other *_arm7b methods, it needs tmReader to be
	 * a SerialReader.
	 */
	public void ResetModule_arm7b() throws ReaderException
	{
		try {
			((SerialReader)tmReader).ResetModule_arm7b();
		} catch (com.thingmagic.ReaderException e) {
			Convert_Type(e);
		}
		
	}

}
