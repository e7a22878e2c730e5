/*
 * Opens the module at args[0] as the ReaderTypeE named by args[1], prints its software version and
 * region, reads for args[2] ms (500 when absent) and prints each tag seen. DisConnect runs in
 * finally even when a call throws.
 */
import com.norrilin.Reader;
import com.norrilin.ReaderType;
import com.norrilin.TagReadData;

/**
 * Reads the tags in the field of a reader module.
 * java -cp "target/classes:target/lib/*" examples/ReadTags.java PATH TYPE [MILLISECONDS]
 */
public class ReadTags {
	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: ReadTags PATH TYPE [MILLISECONDS]");
			System.exit(2);
		}
		// An unknown type name throws here, before the try, so there is no reader to close.
		Reader rdr = Reader.Create(args[0], ReaderType.ReaderTypeE.valueOf(args[1]));
		try {
			System.out.println("software " + rdr.paramGet(Reader.ParamNames.Reader_Version_Software));
			System.out.println("region " + rdr.paramGet(Reader.ParamNames.Reader_Region_Id));
			TagReadData[] tags = rdr.read(args.length > 2 ? Long.parseLong(args[2]) : 500);
			if (tags.length == 0)
				System.out.println("no tag seen");
			for (TagReadData t : tags)
				System.out.println(t.EPCHexstr() + " antenna " + t.Antenna() + " rssi " + t.Rssi()
						+ " frequency " + t.Frequency() + " reads " + t.ReadCount());
		} finally {
			rdr.DisConnect();
		}
	}
}
