/*
 * Receives a file that Glide has finished downloading and parses it as audio on a separate thread.
 * onResourceReady passes the file to loadFileInView, which starts a new thread that builds a
 * CheapSoundFile from the file's path. That thread then calls onFileSaved with the result, or
 * onSaveException if reading fails. Both hooks do nothing here, so a subclass overrides them to
 * act on the outcome, and they run on that worker thread.
 */
package com.tortedex.beqbe.utils;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tortedex.beqbe.model.CheapSoundFile;
import com.tortedex.beqbe.model.SoundFile;

import java.io.File;
import java.io.IOException;

public class GlideCustomTarget extends SimpleTarget<File> {

    @Override
    public void onResourceReady(File resource, Transition<? super File> transition) {
        loadFileInView(resource);
    }

    /**
     * Runs on the decode thread after parsing succeeds, so any work that touches views has to be
     * posted back to the main thread.
     */
    public void onFileSaved(CheapSoundFile resource) {
    }

    /**
     * Called by loadFileInView on the decode thread when the file cannot be read or decoded.
     */
    public void onSaveException(Exception e) {
    }

    // Decodes the downloaded file on a background thread and reports the result
    private void loadFileInView(final File file) {
        Thread loadSongfileThread = new Thread() {
            public void run() {
                try {
                    CheapSoundFile.ProgressListener listener = new CheapSoundFile.ProgressListener() {

                        int lastProgress = 0;

                        @Override
                        public boolean reportProgress(double fractionComplete) {
                            // Truncates the fraction to a whole percent, e.g. 0.375 becomes 37;
                            // the method returns true whatever the progress.
                            int progress = (int) (fractionComplete * 100);
                            if (lastProgress != progress) {
                                lastProgress = progress;
                            }
                            return true;
                        }
                    };
                    // Parsing happens here, off the caller's thread. Each of the three checked
                    // failures below is printed and forwarded to onSaveException, but other
                    // runtime exceptions are not caught.
                    CheapSoundFile soundFile = CheapSoundFile.createNoExt(file.getPath(), listener);
                    onFileSaved(soundFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    onSaveException(e);
                } catch (SoundFile.InvalidInputException e) {
                    e.printStackTrace();
                    onSaveException(e);
                } catch (CheapSoundFile.InvalidInputException e) {
                    e.printStackTrace();
                    onSaveException(e);
                }
            }
        };

        loadSongfileThread.start();
    }
}
