package com.tortedex.beqbe.model;

/**
 * Sound-file decoding errors for content that is no sound file at all (see
 * CheapSoundFile.createNoExt).
 */
public class SoundFile {

    public static class InvalidInputException extends Exception {
        public InvalidInputException(String message) {
            super(message);
        }
    }
}
