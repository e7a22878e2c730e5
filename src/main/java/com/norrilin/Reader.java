/*
 * Abstract reader API. Create picks R902Reader for the MT100 and MT200 types and ThingMagicReader
 * for every other type, then calls InitMrdr with the path before returning the driver. Each public
 * tag and GPIO method forwards to a protected __ method that the driver implements. paramGet and
 * paramSet go through a name-keyed table that drivers fill with addParam; each entry holds a type,
 * a stored value, a writable flag and an optional action that shapes what a get returns and what a
 * set stores.
 */
package com.norrilin;

import java.util.HashMap;
import java.util.Map;

/**
 * @brief  A UHF RFID reader module; Create gives the driver for its type.
 * */
public abstract class Reader {

	/**
	 * @brief  Parameter names, the com.thingmagic parameter paths.
	 * */
	public static class ParamNames {
		/**
		 * A name works only after the driver has registered it with addParam; otherwise paramGet
		 * and paramSet throw PARAMS_EORROR.
		 */
		public static final String Reader_Antenna_CheckPort = "/reader/antenna/checkPort";
		public static final String Reader_Antenna_ConnectedPortList = "/reader/antenna/connectedPortList";
		public static final String Reader_Antenna_PortList = "/reader/antenna/portList";
		public static final String Reader_CommandTimeout = "/reader/commandTimeout";
		public static final String Reader_TransportTimeout = "/reader/transportTimeout";
		public static final String Reader_Gen2_AccessPassword = "/reader/gen2/accessPassword";
		public static final String Reader_Gen2_BLF = "/reader/gen2/BLF";
		public static final String Reader_Gen2_Q = "/reader/gen2/q";
		public static final String Reader_Gen2_Session = "/reader/gen2/session";
		public static final String Reader_Gen2_TagEncoding = "/reader/gen2/tagEncoding";
		public static final String Reader_Gen2_Target = "/reader/gen2/target";
		public static final String Reader_Gen2_Tari = "/reader/gen2/tari";
		public static final String Reader_Gen2_WriteMode = "/reader/gen2/writeMode";
		public static final String Reader_Gpio_InputList = "/reader/gpio/inputList";
		public static final String Reader_Gpio_OutputList = "/reader/gpio/outputList";
		public static final String Reader_Ipinfo = "/reader/ipinfo";
		public static final String Reader_PowerMode = "/reader/powerMode";
		public static final String Reader_Radio_EnablePowerSave = "/reader/radio/enablePowerSave";
		public static final String Reader_Radio_PortReadPowerList = "/reader/radio/portReadPowerList";
		public static final String Reader_Radio_PortWritePowerList = "/reader/radio/portWritePowerList";
		public static final String Reader_Radio_PowerMax = "/reader/radio/powerMax";
		public static final String Reader_Radio_PowerMin = "/reader/radio/powerMin";
		public static final String Reader_Radio_Power_On = "/reader/radio/powerOn";
		public static final String Reader_Radio_ReadPower = "/reader/radio/readPower";
		public static final String Reader_Radio_WritePower = "/reader/radio/writePower";
		public static final String Reader_Radio_Temperature = "/reader/radio/temperature";
		public static final String Reader_Read_Filter = "/reader/read/filter";
		public static final String Reader_Read_Plan = "/reader/read/plan";
		public static final String Reader_Region_HopTable = "/reader/region/hopTable";
		public static final String Reader_Region_Id = "/reader/region/id";
		public static final String Reader_Region_SupportedRegions = "/reader/region/supportedRegions";
		public static final String Reader_Tagop_Antenna = "/reader/tagop/antenna";
		public static final String Reader_Tagop_Protocol = "/reader/tagop/protocol";
		public static final String Reader_Version_Hardware = "/reader/version/hardware";
		public static final String Reader_Version_Software = "/reader/version/software";
		public static final String Reader_Version_SupportedProtocols = "/reader/version/supportedProtocols";
	}

	/**
	 * @brief  Gives a parameter's value from the stored one.
	 * */
	public interface ReadOnlyAction {
		/**
		 * Receives the stored value, and its result is what paramGet returns, so the two may
		 * differ.
		 */
		Object Get(Object val) throws ReaderException;
	}

	/**
	 * @brief  Also carries out a set; what Set returns is stored.
	 * */
	public interface SettingAction extends ReadOnlyAction {
		/**
		 * paramSet calls this after its writable and type checks and stores the return value, not
		 * val. If Set throws, the stored value stays as it was.
		 */
		Object Set(Object val) throws ReaderException;
	}

	/**
	 * One table entry. paramSet checks type with isInstance, and a null value passes that check.
	 */
	static class Param {
		Class<?> type;
		Object value;
		boolean writable;
		ReadOnlyAction action;
	}

	/**
	 * Each Reader has its own table, which starts empty; adding the same name again replaces the
	 * earlier entry.
	 */
	private Map<String, Param> params = new HashMap<String, Param>();

	public static Reader Create(String path, ReaderType.ReaderTypeE type)
			throws ReaderException {
		Reader rdr;
		// Only these two types get R902Reader; every other ReaderTypeE falls to ThingMagicReader.
		if (type == ReaderType.ReaderTypeE.MT100_ONEANTS
				|| type == ReaderType.ReaderTypeE.MT200_TWOANTS)
			rdr = new R902Reader();
		else
			rdr = new ThingMagicReader();
		// If InitMrdr throws, the exception reaches the caller and no Reader is returned.
		rdr.InitMrdr(path, type);
		return rdr;
	}

	/**
	 * After this, paramGet and paramSet throw for every name until addParam registers names again.
	 */
	protected void paramClear() {
		params.clear();
	}

	protected void addParam(String name, Class<?> type, Object value,
			boolean writable, ReadOnlyAction action) {
		Param p = new Param();
		p.type = type;
		p.value = value;
		p.writable = writable;
		p.action = action;
		params.put(name, p);
	}

	/**
	 * Shared by get and set: an unknown name throws PARAMS_EORROR with the name in the text.
	 */
	private Param param(String name) throws ReaderException {
		Param p = params.get(name);
		if (p == null)
			throw new ReaderException(ReaderException.ERROR.PARAMS_EORROR,
					"unknown parameter " + name);
		return p;
	}

	protected Object paramGet__(String name) throws ReaderException {
		Param p = param(name);
		// With no action the stored object itself is returned, so a caller holding an array can
		// change the stored value.
		if (p.action == null)
			return p.value;
		return p.action.Get(p.value);
	}

	public Object paramGet(String name) throws ReaderException {
		return paramGet__(name);
	}

	public void paramSet(String name, Object val) throws ReaderException {
		Param p = param(name);
		// A read-only entry, or a non-null val that is not an instance of the registered type, is
		// rejected; e.g. val "5" fails for type Integer.class.
		if (!p.writable || (val != null && !p.type.isInstance(val)))
			throw new ReaderException(ReaderException.ERROR.PARAMS_EORROR,
					"can not set " + name);
		// A plain ReadOnlyAction has no Set, so val is stored directly and later passed to its
		// Get.
		if (p.action instanceof SettingAction)
			p.value = ((SettingAction) p.action).Set(val);
		else
			p.value = val;
	}

	public TagReadData[] read(long duration) throws ReaderException {
		return read__(duration);
	}

	public void InitTag(TagFilter target, TagData epc) throws ReaderException {
		InitTag__(target, epc);
	}

	public void KillTag(TagFilter target, int password) throws ReaderException {
		KillTag__(target, password);
	}

	public void LockTag(TagFilter target, TagLockAction action)
			throws ReaderException {
		LockTag__(target, action);
	}

	public short[] ReadTagMemWords(TagFilter target, Gen2.MemBankE bank,
			int wordAddress, int wordCount) throws ReaderException {
		return ReadTagMemWords__(target, bank, wordAddress, wordCount);
	}

	public void WriteTagMemWords(TagFilter target, Gen2.MemBankE bank,
			int address, short[] data) throws ReaderException {
		WriteTagMemWords__(target, bank, address, data);
	}

	/**
	 * Any enum type is accepted here at compile time. Address and count are in bytes, unlike the
	 * word methods.
	 */
	public <E extends Enum<E>> byte[] ReadTagMemBytes(TagFilter target, E bank,
			int byteAddress, int byteCount) throws ReaderException {
		return ReadTagMemBytes__(target, bank, byteAddress, byteCount);
	}

	public <E extends Enum<E>> void WriteTagMemBytes(TagFilter target, E bank,
			int byteaddress, byte[] data) throws ReaderException {
		WriteTagMemBytes__(target, bank, byteaddress, data);
	}

	public GPioPin[] GPIGet() throws ReaderException {
		return GPIGet__();
	}

	public void GPOSet(GPioPin[] state) throws ReaderException {
		GPOSet__(state);
	}

	/**
	 * Create's only hook into the driver before returning it; until the driver calls addParam,
	 * every parameter name throws.
	 */
	protected abstract void InitMrdr(String path, ReaderType.ReaderTypeE type)
			throws ReaderException;

	/**
	 * Declared without throws, so ReadTags calls it in finally with no catch.
	 */
	public abstract void DisConnect();

	public abstract String[] GetIP_arm7b() throws ReaderException;

	public abstract void SetIP_arm7b(String ip, String subnet, String gateway)
			throws ReaderException;

	public abstract GPioPin[] GpioGet_arm7b() throws ReaderException;

	public abstract boolean GpioSet_arm7b(GPioPin[] gp) throws ReaderException;

	public abstract void ResetModule_arm7b() throws ReaderException;

	/**
	 * Each protected __ method does the work of the public method of the same name, which adds
	 * nothing around the call.
	 */
	protected abstract TagReadData[] read__(long duration)
			throws ReaderException;

	protected abstract void InitTag__(TagFilter target, TagData epc)
			throws ReaderException;

	protected abstract void KillTag__(TagFilter target, int password)
			throws ReaderException;

	protected abstract void LockTag__(TagFilter target, TagLockAction action)
			throws ReaderException;

	protected abstract short[] ReadTagMemWords__(TagFilter target,
			Gen2.MemBankE bank, int wordAddress, int wordCount)
			throws ReaderException;

	protected abstract void WriteTagMemWords__(TagFilter target,
			Gen2.MemBankE bank, int address, short[] data)
			throws ReaderException;

	protected abstract <E extends Enum<E>> byte[] ReadTagMemBytes__(
			TagFilter target, E bank, int byteAddress, int byteCount)
			throws ReaderException;

	protected abstract <E extends Enum<E>> void WriteTagMemBytes__(
			TagFilter target, E bank, int byteaddress, byte[] data)
			throws ReaderException;

	protected abstract GPioPin[] GPIGet__() throws ReaderException;

	protected abstract void GPOSet__(GPioPin[] state) throws ReaderException;
}
