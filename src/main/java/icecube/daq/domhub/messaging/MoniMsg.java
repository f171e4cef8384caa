package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Monitor records from the data portion of a GetMonitor reply. Each record is a 10 byte header,
 * u16 record length (header included), u16 record type and a 6 byte DOM clock, followed by its
 * contents. The buffer's position is never moved.
 */
public class MoniMsg
{
    private static final int HEADER_LENGTH = 10;

    private ByteBuffer records;
    private int numRecords;

    public MoniMsg(ByteBuffer data) throws UnexpectedMsgStructureException
    {
        records = data.duplicate();
        int index = records.position();
        while (index < records.limit()) {
            if (records.limit() - index < HEADER_LENGTH) {
                throw new UnexpectedMsgStructureException("Truncated monitor record header");
            }
            int length = Unsigned.getUnsignedShort(records, index);
            if (length < HEADER_LENGTH || index + length > records.limit()) {
                throw new UnexpectedMsgStructureException("Bad monitor record length " + length);
            }
            index += length;
            numRecords++;
        }
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("Monitor records: ").append(numRecords);
        int index = records.position();
        while (index < records.limit()) {
            int length = Unsigned.getUnsignedShort(records, index);
            long clock = ((long) Unsigned.getUnsignedShort(records, index + 4) << 32) |
                Unsigned.getUnsignedInt(records, index + 6);
            sb.append("\n  type 0x").append(Integer.toHexString(Unsigned.getUnsignedShort(records, index + 2)))
                .append(" clock ").append(clock).append(" length ").append(length).append(":");
            for (int i = index + HEADER_LENGTH; i < index + length; i++) {
                sb.append(" ").append(Integer.toHexString(Unsigned.getUnsignedByte(records, i)));
            }
            index += length;
        }
        return sb.toString();
    }
}
