/*
 * Records 16-bit PCM from the microphone at 8000 Hz and encodes it into an AMR file through the
 * native AMREncoder, using two threads joined by a queue. start2 opens the AudioRecord and starts
 * a RecordThread. That thread starts an EncodeThread, reads 320-byte frames, hands copies to the
 * encoder's queue and reports a volume for each frame. stop clears the recording flag and releases
 * the recorder; the record thread then enqueues an empty frame so the encoder drains its queue,
 * closes the file and either deletes it or reports its size. The lock keeps a release from running
 * in the middle of a read.
 */
package sh.lilith.lilithchat.lib.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import sh.lilith.lilithchat.base.log.AppLogger;
import sh.lilith.lilithchat.jni.AMREncoder;

public class VoiceRecorder2 {

    public interface RecordListener {
        void onRecordVolumeChange(int volume);
        void onEncodeComplete(long voiceLength);
    }

    /**
     * Shared between the caller and the record thread; every creation, read and release of it
     * happens under the lock, and null means recording has ended.
     */
    private volatile AudioRecord audioRecord;
    private final Lock lock;
    private String filePath;
    private RecordListener listener;

    private boolean recording;
    private boolean discard;
    private boolean highQuality;

    private EncodeThread encoder;

    public VoiceRecorder2(RecordListener listener) {
        this.listener = listener;
        this.lock = new ReentrantLock();
    }

    private void releaseRecorder() {
        lock.lock();
        try {
            if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
                try {
                    audioRecord.release();
                } catch (Exception e) {
                    // nothing
                }
            }
            audioRecord = null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The quality flag and path are stored first because the encode thread reads them when it
     * starts; if the recorder cannot be initialized, false is returned and no thread is started.
     */
    public boolean start2(boolean highQuality, String filePath) {
        this.highQuality = highQuality;
        this.filePath = filePath;
        boolean ret = initRecorder();
        if (ret) {
            new RecordThread().start();
        } else {
            return false;
        }

        return true;
    }

    public void stop(boolean discard) {
        this.discard = discard;
        this.recording = false;

        releaseRecorder();
    }

    /**
     * Any earlier recorder is released before a new one is made. A recorder left uninitialized is
     * released and nulled in the finally block, so a false return leaves audioRecord null.
     */
    private boolean initRecorder() {

        if (audioRecord != null) {
            releaseRecorder();
        }

        lock.lock();

        try {
            int minBufferSize = AudioRecord.getMinBufferSize(8000,
                    AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);

            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    8000, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize);

            int status = audioRecord.getState();
            if (status != AudioRecord.STATE_INITIALIZED) {
                return false;
            } else {
                audioRecord.startRecording();
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                    AppLogger.error("release, AudioRecord initialization failed.");
                    audioRecord.release(); // release system resources
                    audioRecord = null;
                }
            } catch (Exception e) {
            } finally {
                lock.unlock();
            }

        }
        return true;
    }

    class RecordThread extends Thread {

        public RecordThread() {
            super();
            this.setName("VoiceRecorder");
        }

        /**
         * Treats each byte pair as a little-endian 16-bit sample and folds negative values to a
         * magnitude as 65535 minus the raw value. It takes the decibel value of the sum divided by
         * the byte count and scales it so that 80 dB maps to 100. For 320 bytes where every sample
         * is 100: the sum is 16000, 16000 / 320 = 50, 20 * log10(50) ≈ 33.98, which rounds to 34,
         * and 34 / 80 * 100 = 42.5, returned as 42.
         */
        public int computeVolume(byte[] data, int size) {
            double sum = 0.0;
            for (int i = 0; i < size; i += 2) {
                int single = (data[i] & 0x00FF) | ((data[i + 1] & 0x00FF) << 8);
                single = single >= 32768 ? 65535 - single : single;
                sum += Math.abs(single);
            }
            double db = 0.0;
            if (size > 0) {
                db = 20.0 * Math.log10(sum / size);
            }
            int progressVal = (int) (Math.round(db) / 80.0F * 100.0F);

            return progressVal;
        }




        @Override
        public void run() {

            recording = true;
            encoder = new EncodeThread();
            encoder.start();

            // 320 bytes hold 160 16-bit samples, which is 20 ms of audio at 8000 samples per
            // second; after a short read the offset is kept, so the next read fills the rest of
            // the frame.
            byte[] recordTempSamples = new byte[320];
            int recordedSize = 0;

            AppLogger.debug(">>>> start recording....");

            // 音频录制读数据
            while (recording) {
                int read;
                lock.lock();
                try {
                    if (audioRecord == null) {
                        break;
                    }
                    read = audioRecord.read(
                            recordTempSamples, recordedSize, 320 - recordedSize);
                } finally {
                    lock.unlock();
                }

                if (read < 0) {
                    recording = false;
                    break;
                }
                recordedSize += read;
                
                if (recordedSize == 320) { // 一个完整的帧
                    // The buffer is reused for the next frame, so the encoder must get its own
                    // copy.
                    byte[] copy = recordTempSamples.clone();
                    encoder.enqueue(copy);

                    if (listener != null) {
                        int volume = computeVolume(recordTempSamples, recordedSize);
                        listener.onRecordVolumeChange(volume);
                    }
                    recordedSize = 0;
                }
            }

            // 读数据结束，编码
            recording = false;
            // The empty array wakes the encoder, which may be blocked in take(). It is skipped as
            // a frame, and because recording is already false, the encoder's loop ends once the
            // queue is empty.
            encoder.enqueue(new byte[0]);

            releaseRecorder();
        }
    }

    class EncodeThread extends Thread {

        private BlockingQueue<byte[]> queue;

        public EncodeThread() {
            super();
            this.setName("AMREncode");
            this.queue = new LinkedBlockingDeque<>();
        }

        public void enqueue(byte[] data) {
            queue.add(data);
        }

        @Override
        public void run() {
            AppLogger.debug(">>>> start encoding....");
            try {
                // High quality selects mode MR102, otherwise MR515; the encoder is opened on
                // filePath before any frame is taken.
                AMREncoder.initEncoder(highQuality ? AMREncoder.Mode.MR102.ordinal() : AMREncoder.Mode.MR515.ordinal(), filePath);
                while (recording || queue.size() > 0) {
                    byte[] frame = null;
                    try {
                        frame = queue.take();
                    } catch (InterruptedException ignored) {

                    }
                    if (frame != null && frame.length > 0) {
                        AMREncoder.encode(frame, frame.length);
                    }
                }
            } catch (Exception e) {
                // do nothing
            } finally {
                AppLogger.debug(">>>> stop encoding...");
                // Runs even when encoding throws, so the native encoder is torn down before the
                // file is deleted or measured.
                AMREncoder.destroyEncoder();
            }

            // discard is set by stop; when it is false, the listener receives the file's length in
            // bytes, not a duration.
            if (discard) {
                new File(filePath).delete();
            } else {
                if (listener != null) {
                    listener.onEncodeComplete(new File(filePath).length());
                }
            }

        }
    }
}
