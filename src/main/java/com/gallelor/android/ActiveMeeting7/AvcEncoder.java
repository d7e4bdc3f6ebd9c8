/*
 * Encodes camera frames to H.264 or H.265 with a MediaCodec encoder that the constructor picks by
 * MIME type and color format. Each offerEncoder call converts one frame within its own array,
 * queues it, and drains every ready output. The first output that starts with a 00 00 00 01 start
 * code is kept in m_info, and later ones go through getH264ImageData into the FIFO
 * mEncoderBufferList. It then writes the oldest queued unit into output after m_npack_head bytes,
 * putting m_info in front of key frames. close stops and releases the codec.
 */
package com.gallelor.android.ActiveMeeting7;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public  class AvcEncoder {

	private final String TAG = "AvcEncoder";

	private MediaCodec.BufferInfo mBufferInfo;
	private MediaCodec 			  mediaCodec;					// 编码器
	private byte[] 				  yuv420 			 = null;
	public 	boolean 			  m_bNeedConvertNV21 = true;
	int 				  mColorFormat 		 = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
	private String 				  mMimeType 		 = MediaFormat.MIMETYPE_VIDEO_AVC;
	public int	m_cmpmode 	 = 3;		// H.264 : 0x3	H.265 : 0xA
	/**
	 * offerEncoder writes encoded bytes from this offset on and never touches output[0..25]; its
	 * return value counts only the bytes after this offset.
	 */
	int m_npack_head 	 = 24+2;	// 整包头长度
	/**
	 * Count of frames queued so far, so the first queued frame gets 1; it feeds
	 * computePresentationTime.
	 */
	int m_nPacksPutIn 	 = 0;
	int m_srcWidth;
	int m_srcHeight;
	int m_width;
	int m_height;

	/**
	 * Counts consecutive offerEncoder calls that found no ready output. Any output resets it, and
	 * at 20 the codec is flushed.
	 */
	public int 	m_BufferIndex 		= 0;
	public int 		m_EncoderSuccess 	= 0;
	/**
	 * FIFO of encoded units: getH264ImageData appends and offerEncoder removes one from the front
	 * per call, so extra units wait for later calls.
	 */
	public ArrayList<H264EncoderBuffer> mEncoderBufferList = new ArrayList<H264EncoderBuffer>();
	ActiveMeeting7Activity	mContext;

	/**
	 * Refers to a whole output array; mPosOff and mBufferSize mark the part to send after any
	 * skipped leading unit.
	 */
	private class H264EncoderBuffer
	{
		public int 	  mPosOff;
		public int	  mBufferSize;
		public byte[] mBuffer;
	};

	/**
	 * Copy of the first encoder output that starts with a start code; it is written before every
	 * key frame and cleared by close.
	 */
	byte[] m_info = null;
	private  int mbitrate = 125000;            // bit rate
	private int 	   mframe_rate = 30;  	   // frame rate              default is 30fps

	public static final String KEY_STRIDE = "stride";
	private long mframecnt = 0;
	private int  mState    = 0;

	private double m_fBitrateScale = 1.0;

	@SuppressLint("NewApi")
	public AvcEncoder(Context context,int width, int height, int framerate, int bitrate)
	{
		mContext  = (ActiveMeeting7Activity) context;
		m_srcWidth  = width;
		m_srcHeight  = height;
		// Rounds up to a multiple of 16 for stride, slice height and input size, e.g. 1080 -> 1080
		// + (16 - 8) = 1088, while 1920 stays 1920.
		m_width  = width % 16 != 0 ? width + (16 - width%16) : width;
		m_height = height %16 != 0 ? height + (16 - height%16) : height;

		m_info = null;
		m_BufferIndex 		= 0;
		setCustomParsByHandware();

		// The m_cmpmode chosen here drives NAL header parsing in getH264ImageData and
		// offerEncoder: 0xA reads H.265 headers, 3 reads H.264 headers.
		if(UserStatus.bH265Camera)
		{
			if(ActiveMeeting7Activity.m_isUseEncodeH265)
			{
				ActiveMeeting7Activity.m_MySurfaceList.get(0).m_h265="H.265 ";
				m_cmpmode = 0xA;
				mMimeType = MediaFormat.MIMETYPE_VIDEO_HEVC;
			}
			else
			{
				m_cmpmode = 3;
				mMimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
				ActiveMeeting7Activity.m_MySurfaceList.get(0).m_h265="H.264 ";
			}
		}
		else
		{
			m_cmpmode = 3;
			mMimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
			ActiveMeeting7Activity.m_MySurfaceList.get(0).m_h265="H.264 ";
		}


		try {
			MediaCodecInfo mediaCodecInfo = selectCodec(mMimeType);
			  if (mediaCodecInfo == null)
			  {
				     Util.logE("Unable to find an appropriate codec for " + mMimeType);
				     // Returning here leaves mediaCodec null, so a later offerEncoder throws
				     // inside its try, prints the error, and returns 0 because the list stays
				     // empty.
				     return;
			  }
			  int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar; // 21 -- semi-planar
			  // Semi-planar is tried first, then planar; if neither is listed the constructor
			  // returns without creating a codec.
			  if (!matchColorFormat(mediaCodecInfo, mMimeType, colorFormat))
			  {
			   colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;  // 19 -- I420
		 	    if (!matchColorFormat(mediaCodecInfo, mMimeType, colorFormat))
		 	    {
		 	    	return;
		 	    }
		 	  }
		 	  Util.logD("find colorFormat: " + colorFormat);
		 	  mColorFormat = colorFormat;

			mframe_rate = framerate;
			// The format uses the source size, while stride and slice height use the 16-aligned
			// size, so each input frame is laid out at m_width x m_height.
			MediaFormat mediaFormat = MediaFormat.createVideoFormat(mMimeType, m_srcWidth, m_srcHeight);
			mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,colorFormat);
			// The bitrate argument is multiplied by 1024, e.g. 500 -> 512000 bit/s; the I-frame
			// interval of 5 is in seconds.
			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE,  bitrate * 1024);
			mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mframe_rate);
			mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);

			mediaFormat.setInteger(KEY_STRIDE,  m_width);
			mediaFormat.setInteger(MediaFormat.KEY_SLICE_HEIGHT, m_height);

			// Constant bitrate is requested only above API 21 (LOLLIPOP); older devices keep the
			// codec's default mode.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
				mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE,MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);

			mediaCodec = MediaCodec.createByCodecName(mediaCodecInfo.getName());
			Log.i(TAG, "[AvcEncoder] bitRate:" + (bitrate * 1024) + " frameRate:"+framerate+" Frame Interval:5");
			// configure must come before start; an exception from either is caught below and
			// leaves the codec unstarted.
			mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			mediaCodec.start();

		} catch (Exception e)
		{
				Log.d(TAG, "AvcEncoder error" + e.toString());
				e.printStackTrace();
		 }

	}

	/**
	 * Clears m_bNeedConvertNV21 only when Build.HARDWARE equals one of the four listed names,
	 * ignoring case; otherwise the default true stays.
	 */
	void  	setCustomParsByHandware()
	{
		if(Build.HARDWARE.compareToIgnoreCase("Amlogic") == 0
		   || Build.HARDWARE.compareToIgnoreCase("sun8i") == 0
		   || Build.HARDWARE.compareToIgnoreCase("hws10101u") == 0
		   || Build.HARDWARE.compareToIgnoreCase("k3v2oem1") == 0
		   )
		{
			m_bNeedConvertNV21 = false;
		}
	}

	/**
	 * Returns the first encoder in MediaCodecList order that lists mimeType (compared ignoring
	 * case), or null if none does.
	 */
	@SuppressLint("NewApi") 
	 public static MediaCodecInfo selectCodec(String mimeType) 
	 {
	  int numCodecs = MediaCodecList.getCodecCount();
	  for (int i = 0; i < numCodecs; i++)
	  {
	   MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
	   if (mediaCodecInfo.isEncoder())
	   {
	    String[] types = mediaCodecInfo.getSupportedTypes();
	    for (int j = 0; j < types.length; j++) 
	    {
	     if (types[j].equalsIgnoreCase(mimeType))
	     {
	      return mediaCodecInfo;
	     }
	    }
	   }
	  }
	  return null;
	 }

	/**
	 * Scans the codec's color formats for an exact match; an exception from the capability query
	 * falls through to the final return true, so the format then counts as supported.
	 */
	@SuppressLint("NewApi") 
	 private static boolean matchColorFormat(MediaCodecInfo mediaCodecInfo, String mimeType, int colorFormat) 
	 {
	  try 
	  {
	   MediaCodecInfo.CodecCapabilities codecCapabilities = mediaCodecInfo.getCapabilitiesForType(mimeType);
	  
	   for (int i = 0; i < codecCapabilities.colorFormats.length; i++) 
	   {
	    if (codecCapabilities.colorFormats[i] == colorFormat ) 
	    {
	     return true;
	    }
	   }
	   return false;
	  }catch (Exception e) 
	  {
		  Log.d("AvcEncoder", "AvcEncoder error" + e.toString());
		  e.printStackTrace();
	  }	  
	  return true;
	 }
	 
	 /**
	  * Stops, then releases the codec and drops m_info; exceptions are printed and swallowed, and
	  * nothing happens if no codec was created.
	  */
	 @SuppressLint("NewApi")
	 public void close()
	{
	     try
	     {
	      if(mediaCodec != null)
	      {
	    	  mediaCodec.stop();
	    	  mediaCodec.release();
	    	  m_info = null;
	      }
	     }catch (Exception e)
	     {
	      e.printStackTrace();
	     }

	}
	 
	/**
	 * Queues one encoded output array without copying it. outData[4] is the NAL header byte after
	 * a 4-byte start code, so outData needs at least 5 bytes; H.264 header bytes 6 and 9 are SEI
	 * and AUD with nal_ref_idc 0.
	 */
	public void getH264ImageData(byte[] outData)
	{
		H264EncoderBuffer h264buff = new H264EncoderBuffer();
		h264buff.mPosOff = 0;
		// skip a leading SEI / AUD unit up to the next start code
		if(m_cmpmode == 0x3 && (outData[4] == 6 || outData[4] == 9) ||
		   m_cmpmode == 0xA &&  outData[4] == 0x4E)
		{
			// The scan starts past this unit's own start code and stops on the next 00 00 00 01,
			// so the kept data still opens with a start code; with no later start code the whole
			// buffer is kept. For H.265, 0x4E is NAL type 39, prefix SEI.
			h264buff.mPosOff = 4;
			while(h264buff.mPosOff + 3 < outData.length)
			{
				if(outData[h264buff.mPosOff] == 0 && outData[h264buff.mPosOff+1] == 0 && outData[h264buff.mPosOff+2] == 0 && outData[h264buff.mPosOff+3] == 1)
				{
					break;
				}
				h264buff.mPosOff++;
			}
			if(h264buff.mPosOff + 3 >= outData.length)
				h264buff.mPosOff = 0;
		}

		h264buff.mBuffer      = outData;
		// Example: for 00 00 00 01 06 aa bb 00 00 00 01 65 ... the scan stops at 7, so the kept
		// part is length - 7 bytes beginning at the second start code.
		h264buff.mBufferSize  = outData.length - h264buff.mPosOff;
		mEncoderBufferList.add(h264buff);


	}


	 // Replay Camera data save in encoderBuffer
	 @SuppressLint("NewApi")
	public int offerEncoder(byte[] input, byte[] output) 
	 {
	      // The frame is converted within input itself, at the 16-aligned size, before any codec
	      // call.
	      swapYV12toI420(input, null, m_width, m_height);
	      
	      try{
	       ByteBuffer[] inputBuffers  = mediaCodec.getInputBuffers();
	       ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
	       // Waits up to 10 ms (10000 µs) for an input buffer; if none is free, this frame is
	       // dropped but output is still drained.
	       int inputBufferIndex = mediaCodec.dequeueInputBuffer(10000);
	       if (inputBufferIndex >= 0) 
	       {
	        ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
	        inputBuffer.clear();
	        int  u_offset = m_width   * m_height / 4;
	        // A YUV 4:2:0 frame is width*height*3/2 bytes, e.g. 640x480 -> 460800, and input must
	        // hold at least len bytes.
	        int  len      = m_width   * m_height *3 / 2;
			inputBuffer.put(input, 0, len);

	        //==pts
			m_nPacksPutIn++;
			long pts = computePresentationTime(m_nPacksPutIn);
	       	mediaCodec.queueInputBuffer(inputBufferIndex, 0, len, pts, 0);
	       }

	       MediaCodec.BufferInfo 	mBufferInfo = new MediaCodec.BufferInfo();
		   int	outputBufferIndex = mediaCodec.dequeueOutputBuffer(mBufferInfo,10000);
		   // A miss counts only when this first dequeue finds nothing. After 20 misses in a row,
		   // flush discards everything pending in the codec, and any flush error is ignored.
		   if(outputBufferIndex<0)
		   {
			   m_BufferIndex ++;
		   }
		   if(m_BufferIndex == 20)
		   {
			  m_BufferIndex = 0;
			  try
			  {
				  mediaCodec.flush();
			  }catch (Exception e)
			  {
			  }
		   }
	       // Each unit is copied out before its buffer is released, then the next index is
	       // dequeued into the same BufferInfo, so the loop empties all ready output.
	       while (outputBufferIndex >= 0) 
	       {
	    	m_BufferIndex = 0;
	        ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
	        byte []outData = new byte[mBufferInfo.size];
	        outputBuffer.get(outData);
	        mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
	        outputBufferIndex = mediaCodec.dequeueOutputBuffer(mBufferInfo, 10000);
	        m_EncoderSuccess = 0;

	        // Until m_info is set, the first output is taken as config: it is kept if it opens
	        // with a start code; otherwise the call returns -1 and writes nothing to output.
	        if(m_info != null)
	        {
	        	getH264ImageData(outData);
	        }
	        else
	        {
	        ByteBuffer spsPpsBuffer = ByteBuffer.wrap(outData);
	        if (spsPpsBuffer.getInt() == 0x00000001) 
	        {
	         m_info = new byte[outData.length];
	         System.arraycopy(outData, 0, m_info, 0, outData.length);
	        } 
	        else {
	         Log.i(TAG, "AvcEncoder  -1-1-1");
	         return -1;
	        }
	      }
	      }
	     } catch (Throwable t) 
	      {
	       t.printStackTrace();
	     }

		if(mEncoderBufferList.size() == 0)
		{
			return 0;
		}
		H264EncoderBuffer  H264Buffer 	  = mEncoderBufferList.remove(0);
		int   			   nEncoderLen    = H264Buffer.mBufferSize;
		boolean            bHaveStartCode = false;

		// The start code is checked at mBuffer[0], not at mPosOff; when a unit was skipped, the
		// scan in getH264ImageData already left a start code at mPosOff.
		if(H264Buffer.mBuffer[0] == 0 && H264Buffer.mBuffer[1] == 0 && H264Buffer.mBuffer[2] == 0 && H264Buffer.mBuffer[3] == 1)
		{
			bHaveStartCode = true;
		}

		int nNalType;

		if(bHaveStartCode)
			nNalType= H264Buffer.mBuffer[H264Buffer.mPosOff + 4];
		else
			nNalType= H264Buffer.mBuffer[H264Buffer.mPosOff];

		// H.264 type is header & 0x1f, with 5 being IDR, e.g. 0x65 -> 5. H.265 type is (header &
		// 0x7e) >> 1, with 16..23 the IRAP range, e.g. 0x26 -> 19. These frames get m_info written
		// first.
		if(m_cmpmode == 0x3 && (nNalType&0x1f) == 0x5 ||
				m_cmpmode == 0xA && ((nNalType&0x7e)>>1)>=0x10 && ((nNalType&0x7e)>>1)<=0x17)
		{
			// m_info is set before any unit is queued, so it is non-null here; output must fit
			// m_npack_head + m_info.length + 4 + mBufferSize bytes.
			System.arraycopy(m_info, 0, output, m_npack_head, m_info.length);
			// A unit without a start code gets 00 00 00 01 written before it, adding 4 to the
			// length.
			if(bHaveStartCode == false)
			{
				  output[m_npack_head + m_info.length    ] = 0;
				  output[m_npack_head + m_info.length + 1] = 0;
				  output[m_npack_head + m_info.length + 2] = 0;
				  output[m_npack_head + m_info.length + 3] = 1;
				  nEncoderLen += 4;

				  System.arraycopy(H264Buffer.mBuffer, H264Buffer.mPosOff, output, m_npack_head + m_info.length + 4, H264Buffer.mBufferSize);
				  nEncoderLen = nEncoderLen + m_info.length;
			}
			else
			{
				System.arraycopy(H264Buffer.mBuffer, H264Buffer.mPosOff, output, m_npack_head + m_info.length, H264Buffer.mBufferSize);
				nEncoderLen = nEncoderLen + m_info.length;
			}
		}
		else
		{
			if(bHaveStartCode == false)
			{
					  output[m_npack_head    ] = 0;
					  output[m_npack_head + 1] = 0;
					  output[m_npack_head + 2] = 0;
					  output[m_npack_head + 3] = 1;
					  nEncoderLen += 4;

					  System.arraycopy(H264Buffer.mBuffer, H264Buffer.mPosOff, output, m_npack_head + 4, H264Buffer.mBufferSize);
			 }
			else
			{
				 System.arraycopy(H264Buffer.mBuffer, H264Buffer.mPosOff, output, m_npack_head, H264Buffer.mBufferSize);
			}
		}

	   // The length counts everything written after m_npack_head; for a key frame that has a start
	   // code it is mBufferSize + m_info.length.
	   return nEncoderLen;
	 }

	 /**
	  * Each native routine gets only the frame array and its size, so any conversion happens
	  * within that array; for a planar codec with m_bNeedConvertNV21 still true, both run in
	  * order.
	  */
	 private void swapYV12toI420(byte[] yv12bytes, byte[] i420bytes, int width, int height) 
	 {
		 if(mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)
		 {
			 ActiveMeeting7Activity.nativeNv21ToYv12(yv12bytes,width, height);
		 }

		 if(m_bNeedConvertNV21)
		 {
			 ActiveMeeting7Activity.nativeNv21ToNv12(yv12bytes, width, height);
		 }
	 }
	 
     /**
      * Microsecond timestamps at 30 frames per second plus 132, e.g. frame 1 -> 132 + 33333 =
      * 33465 and frame 30 -> 1000132.
      */
     private long computePresentationTime(long frameIndex) 
     {
    	 return  132L + 1000000L * frameIndex / 30L;
     }

}
