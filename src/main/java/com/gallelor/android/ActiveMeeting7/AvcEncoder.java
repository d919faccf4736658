/*
 * Wraps an Android MediaCodec H.264 encoder that takes raw camera frames and writes
 * start-code-delimited packets into a caller's buffer. The constructor picks the first encoder
 * listing video/avc and a semi-planar or planar YUV 420 input format, then starts the codec. Each
 * offerEncoder call converts the frame through native routines, queues it and drains every ready
 * output. The first output is kept as m_info and later ones are queued in mEncoderBufferList; one
 * queued packet is then written after m_npack_head reserved bytes, with m_info prepended for IDR
 * frames. close stops and releases the codec.
 */
package com.gallelor.android.ActiveMeeting7;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class AvcEncoder{
	private final String TAG = "AvcEncoder";

	private byte[] yuv420 = null;
    /**
     * Replaced by the format the constructor actually matched; swapYV12toI420 picks its conversion
     * from it.
     */
    int mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
	ActiveMeeting7Activity mContext;
	
	private MediaCodec mediaCodec = null;
	private int mbitrate = 125 * 1000;
	private int mframe_rate = 30;
	private String mMimeType = "video/avc";
    private int mState = 0;

    private long mframecnt = 0;
	private MediaCodec.BufferInfo mBufferInfo;
	/**
	 * Cleared by setCustomParsByHandware on listed hardware, which leaves semi-planar frames
	 * unconverted.
	 */
	private boolean m_bNeedConvertNV21 = true;

    private double m_fBitrateScale = 1;
    /**
     * Copy of the first encoder output, prepended to every IDR packet; null until that output
     * arrives.
     */
    byte[] m_info = null;
    public static final String KEY_STRIDE = "stride";

    /**
     * One encoder output: mPosOff is where the written payload starts after any skipped leading
     * NAL unit, and mBufferSize counts bytes from there to the end.
     */
    private class H264EncoderBuffer {
        public byte[] mBuffer;
        public int mBufferSize;
        public int mPosOff;
    }

    /**
     * First in, first out: getH264ImageData appends and offerEncoder removes one entry per call,
     * so several outputs in one call leave a backlog for later calls.
     */
    public ArrayList<H264EncoderBuffer> mEncoderBufferList = new ArrayList<H264EncoderBuffer>();

    int m_width;
    int m_height;
    int m_srcWidth;
    int m_srcHeight;
    /**
     * Bytes at the start of the output array that offerEncoder leaves untouched; the returned
     * length does not include them.
     */
    int m_npack_head = 26;

    /**
     * Frame counter used only to derive presentation timestamps.
     */
    int m_nPacksPutIn = 0;

    @SuppressLint("NewApi")
    public AvcEncoder(Context context, int width, int height, int framerate, int bitrate) {
        mContext = (ActiveMeeting7Activity) context;

        m_srcWidth = width;
        m_srcHeight = height;
        // Rounds up to a multiple of 16, e.g. 1270 % 16 = 6 so 1270 + 10 = 1280, while 720 stays
        // 720. The aligned sizes set the copy length; MediaFormat gets the source sizes.
        m_width = (width %16 != 0) ? width + (16-width %16): width;
        m_height = (height %16 != 0) ? height + (16-height %16): height;
        m_info = null;

        setCustomParsByHandware();

        // On any failure here mediaCodec may stay null; offerEncoder's codec calls then throw
        // inside its try, and its Throwable handler disables encoding.
        try {
            MediaCodecInfo codecInfo = selectCodec(mMimeType);
            int colorFormat;
            if (codecInfo == null) {
                Util.logE("Unable to find an appropriate codec for " + mMimeType);
                return;
            }

            // Semi-planar is preferred, planar is the fallback, and with neither the codec is
            // never created.
            colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
            if (!matchColorFormat(codecInfo, mMimeType, colorFormat)) {
                colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
                if (!matchColorFormat(codecInfo, mMimeType, colorFormat)) {
                    return;
                }
            }

            Util.logD("find colorFormat: " + colorFormat);
            mColorFormat = colorFormat;

            mframe_rate = framerate;

            MediaFormat mediaFormat = MediaFormat.createVideoFormat(mMimeType, m_srcWidth, m_srcHeight);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
            // The argument is scaled by 1024, e.g. 512 gives 524288 bits per second; the I-frame
            // interval of 5 is in seconds.
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate * 1024);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mframe_rate);

            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);

            mediaCodec = MediaCodec.createByCodecName(codecInfo.getName());
            Log.i("AvcEncoder", "[AvcEncoder] bitRate:" + bitrate * 1024 + " frameRate:" + framerate + " Frame Interval:5");
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();
        } catch (Exception e) {
            Log.d("AvcEncoder", "AvcEncoder error" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Listed hardware identifiers clear the NV21 conversion flag; any other device keeps the
     * default true.
     */
    void setCustomParsByHandware() {
        if (Build.HARDWARE.compareToIgnoreCase("Amlogic") == 0) {
            m_bNeedConvertNV21 = false;
        } else if (Build.HARDWARE.compareToIgnoreCase("sun8i") == 0) {
            m_bNeedConvertNV21 = false;
        } else if (Build.HARDWARE.compareToIgnoreCase("rk30board") == 0) {
            m_bNeedConvertNV21 = false;
        }
        else if(Build.HARDWARE.compareToIgnoreCase("hws10101u")==0)
        {
            m_bNeedConvertNV21 = false;
        }
        else if ((Build.HARDWARE.compareToIgnoreCase("k3v2oem1") == 0))
        {
            m_bNeedConvertNV21 = false;
        }
    }

    @SuppressLint("NewApi")
    private static MediaCodecInfo selectCodec(String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (codecInfo.isEncoder() == false) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }

    /*
     * check whether the color format is supported
     */
    @SuppressLint("NewApi")
    private static boolean matchColorFormat(MediaCodecInfo codecInfo, String mimeType, int nWantFormat) {
        try {
            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
            for (int i = 0; i < capabilities.colorFormats.length; i++) {
                if (capabilities.colorFormats[i] == nWantFormat) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.d("AvcEncoder", "AvcEncoder error" + e.toString());
            e.printStackTrace();
            return true;
        }
        return false;
    }

    @SuppressLint("NewApi")
    public void close() {
        try {
            if (mediaCodec != null) {
                mediaCodec.stop();
                mediaCodec.release();

                m_info = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the output array by reference rather than copying it, recording where its payload
     * starts.
     */
    public void getH264ImageData(byte[] outData) {
        H264EncoderBuffer h264buff = new H264EncoderBuffer();
        h264buff.mPosOff = 0;

        // Skip a leading SEI NAL unit up to the next start code
        if (outData[4] == 0x6) {
            // Scanning from 4 stops at the next 00 00 00 01, e.g. an SEI unit filling bytes 0–19
            // gives mPosOff 20 and mBufferSize length − 20.
            h264buff.mPosOff = 4;
            while ((h264buff.mPosOff < (outData.length)) && (!(outData[h264buff.mPosOff] == 0 && outData[h264buff.mPosOff + 1] == 0
                    && outData[h264buff.mPosOff + 2] == 0 && outData[h264buff.mPosOff + 3] == 1))) {
                h264buff.mPosOff++;
            }
        }

        h264buff.mBuffer = outData;
        h264buff.mBufferSize = outData.length - h264buff.mPosOff;
        mEncoderBufferList.add(h264buff);
    }

    /**
     * Returns the bytes written after the head, 0 when no packet is ready, or -1 when the first
     * output lacks a start code. input must hold m_width*m_height*3/2 bytes and output must fit
     * the head, m_info, the packet and 4 extra bytes.
     */
    @SuppressLint("NewApi")
    public int offerEncoder(byte[] input, byte[] output) {

        swapYV12toI420(input, null, m_width, m_height);
        try {
            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
            // A timeout of -1 blocks until an input buffer is free.
            int inputBufferIndex = mediaCodec.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                // Aligned YUV 420 size, e.g. 1280×720 gives 1382400 bytes.
                int copy_len = m_width*m_height*3/2;
                inputBuffer.put(input, 0, copy_len);
                m_nPacksPutIn++;
                // Timestamps in microseconds from the frame count, e.g. at 30 fps frame 1 is 33333
                // and frame 3 is 100000.
                long presentationTimeUs = 1000000L * m_nPacksPutIn / mframe_rate;
                mediaCodec.queueInputBuffer(inputBufferIndex, 0, copy_len, presentationTimeUs, 0);
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Drains with a 100 µs wait until a negative index, which includes the codec's status
            // codes, so those also end the loop.
            int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 100);
            while (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                byte[] outData = new byte[bufferInfo.size];
                outputBuffer.get(outData);

                if (m_info != null) {
                    getH264ImageData(outData);
                } else {
                    // The first output holds SPS/PPS and must begin with a start code
                    ByteBuffer spsPpsBuffer = ByteBuffer.wrap(outData);
                    if (spsPpsBuffer.getInt() == 0x00000001) {
                    } else {
                        // m_info stays null, so the next output is checked the same way.
                        Log.i(TAG, "AvcEncoder  -1-1-1");
                        return -1;
                    }

                    m_info = new byte[outData.length];
                    System.arraycopy(outData, 0, m_info, 0, outData.length);
                }

                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 100);
            }
        }catch (Throwable t) {
            Log.i(TAG, "AvcEncoder  Throwable ");
            t.printStackTrace();

            ActiveMeeting7Activity.isCanAvcEncoder = false;

            Message tMsg = new Message();
            Bundle tBundle = new Bundle();
            tBundle.putString("CMD", "EnableCastVideo");
            tMsg.setData(tBundle);
            ActiveMeeting7Activity.mHandler.sendMessage(tMsg);
        }

        if (mEncoderBufferList.size() == 0) {
            return 0;
        }

        int nEncoderLen = 0;
        H264EncoderBuffer h264Buffer = mEncoderBufferList.remove(0);

        nEncoderLen = h264Buffer.mBufferSize;
        boolean bHaveStartCode = false;
        // The start code is tested at the array's start, not at mPosOff; when an SEI unit was
        // skipped the array still begins with 00 00 00 01, so the type is read at mPosOff+4.
        if (h264Buffer.mBuffer[0] == 0 && h264Buffer.mBuffer[1] == 0 && h264Buffer.mBuffer[2] == 0 && h264Buffer.mBuffer[3] == 1)
            bHaveStartCode = true;

        int nNalType;
        if (bHaveStartCode)
            nNalType = h264Buffer.mBuffer[h264Buffer.mPosOff + 4];
        else
            nNalType = h264Buffer.mBuffer[h264Buffer.mPosOff];

        // NAL type is the low 5 bits, e.g. 0x65 & 0x1f = 5 is IDR while 0x41 gives 1.
        if ((nNalType & 0x1f) == 5) // IDR frame
        {
                Log.i(TAG, "AvcEncoder  0x65  m_info.length=" + m_info.length + "  output.length=" + output.length);
            // Layout is head, m_info, a start code if the packet lacked one, then the payload; the
            // returned length is payload plus m_info, plus 4 when a start code was inserted.
            System.arraycopy(m_info, 0, output, m_npack_head, m_info.length);
            if (!bHaveStartCode)
            {
                output[m_npack_head + m_info.length] = 0;
                output[m_npack_head + m_info.length+1] = 0;
                output[m_npack_head + m_info.length+2] = 0;
                output[m_npack_head + m_info.length+3] = 1;
                nEncoderLen += 4;
                System.arraycopy(h264Buffer.mBuffer, h264Buffer.mPosOff, output, m_npack_head + m_info.length +4, h264Buffer.mBufferSize);
            }
            else
            {
                System.arraycopy(h264Buffer.mBuffer, h264Buffer.mPosOff, output, m_npack_head + m_info.length, h264Buffer.mBufferSize);
            }

            nEncoderLen += (m_info.length);

        }
        else if(bHaveStartCode == false)
        {
            output[m_npack_head] = 0;
            output[m_npack_head+1] = 0;
            output[m_npack_head+2] = 0;
            output[m_npack_head+3] = 1;
            nEncoderLen += 4;
            System.arraycopy(h264Buffer.mBuffer, h264Buffer.mPosOff, output, m_npack_head + 4, h264Buffer.mBufferSize);
        }
        else
        {
            System.arraycopy(h264Buffer.mBuffer, h264Buffer.mPosOff, output, m_npack_head, h264Buffer.mBufferSize);
        }

        return nEncoderLen;

    }

    /**
     * The native routine receives only the input array, and offerEncoder then copies that same
     * array; planar codecs use one routine, semi-planar ones the other only when
     * m_bNeedConvertNV21 is set.
     */
    private void swapYV12toI420(byte[] yv12bytes, byte[] i420bytes, int width, int height) {

        if(mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            ActiveMeeting7Activity.nativeNv21ToYv12(yv12bytes, width, height);
        }
        else if(m_bNeedConvertNV21){
            ActiveMeeting7Activity.nativeNv21ToNv12(yv12bytes, width, height);
        }

    }
}
