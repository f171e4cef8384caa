/**
 * Reading, decoding and writing DAQ payload records.
 *
 * <p>A payload file, like a payload stream on a channel, is a plain concatenation of records.
 * All fields are big-endian. Every record starts with a 16 byte envelope:
 * <pre>
 *   int32 length        whole record, envelope included
 *   int32 payloadType   1 hit, 2 trigger request
 *   int64 utcTime       the hit's time, or the request's first time
 * </pre>
 * A hit (32 bytes in all) goes on with
 * <pre>
 *   int32 triggerType   4 shower hit, 2 calibration hit
 *   int32 sourceId
 *   int64 domId
 * </pre>
 * A trigger request goes on with
 * <pre>
 *   int32 uid, int32 triggerType, int32 configId, int32 requestorSourceId,
 *   int64 firstTime, int64 lastTime,
 *   readout request: int32 sourceId, int32 triggerUid, int32 nElements, and nElements times
 *     int32 readoutType, int64 firstTime, int64 lastTime, int64 domId, int32 sourceId
 *   int32 nPayloads, then that many whole records (hits or trigger requests)
 * </pre>
 * so a calibration request for one hit is 128 bytes. Records are at most 4096 bytes for the
 * generators that replay files.
 */
package icecube.daq.payload;
