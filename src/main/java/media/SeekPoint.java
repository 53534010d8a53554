/*
 * Seek point holding two longs, decoded from a byte stream or restored from a Parcel. read gets a
 * flagged 33-bit value through readPosition and pairs it with the converter's result. CREATOR
 * reads the fields in the order writeToParcel writes them.
 */
package media;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.C;

import mediautil.ByteReader;
import mediautil.TimestampConverter;

public final class SeekPoint extends Command {
  public static final Parcelable.Creator<SeekPoint> CREATOR = new Parcelable.Creator<SeekPoint>() {
      @Override
      public SeekPoint createFromParcel(Parcel parcel) {
        return new SeekPoint(parcel.readLong(), parcel.readLong());
      }
      
      @Override
      public SeekPoint[] newArray(int size) {
        return new SeekPoint[size];
      }
    };
  
  public final long byteOffset;
  
  public final long timeUs;
  
  /**
   * read passes the decoded value as timeUs and the converted one as byteOffset.
   */
  private SeekPoint(long timeUs, long byteOffset) {
    this.timeUs = timeUs;
    this.byteOffset = byteOffset;
  }
  
  static SeekPoint read(ByteReader reader, long adjustment, TimestampConverter converter) {
    long position = readPosition(reader, adjustment);
    return new SeekPoint(position, converter.convert(position));
  }
  
  /**
   * Its low bit becomes bit 32 above four more bytes, then the adjustment is added and the sum
   * wraps to 33 bits. First byte 0x81 followed by 0x00000010, with adjustment 0, gives
   * 0x100000010.
   */
  static long readPosition(ByteReader reader, long adjustment) {
    long firstByte = reader.readUnsignedByte();
    // 33-bit value, present only when the top flag bit is set
    return (firstByte & 0x80) != 0L ? 0x1ffffffffL & (((firstByte & 0x1) << 32 | reader.readUnsignedInt()) + adjustment) : C.TIME_UNSET;
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeLong(this.timeUs);
    parcel.writeLong(this.byteOffset);
  }
}
