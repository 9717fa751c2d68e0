/*
 * Maps a provider name to one of a fixed set of video provider constants, each of which carries
 * the lowercase text it is matched against.
 */
package com.renterio.telnames.model;

public class DomainVideoRecordProvider {

    static public VideoProvider detectProvider(String provider){
        // UNKNOWN is the fallback for null and for text that matches none of the three names, and
        // UNKNOWN's own empty string is never compared. Matching ignores case, so "YouTube"
        // resolves to YOUTUBE.
        VideoProvider foundType = VideoProvider.UNKNOWN;
        if (provider != null) {
            if (provider.equalsIgnoreCase(VideoProvider.YOUTUBE.getVideoProvider())) {
                foundType = VideoProvider.YOUTUBE;
            } else if (provider.equalsIgnoreCase(VideoProvider.VIMEO.getVideoProvider())) {
                foundType = VideoProvider.VIMEO;
            } else if (provider.equalsIgnoreCase(VideoProvider.DAILY_MOTION.getVideoProvider())) {
                foundType = VideoProvider.DAILY_MOTION;
            }
        }
        return foundType;
    }

    public enum VideoProvider {
        UNKNOWN(""), YOUTUBE("youtube"), VIMEO("vimeo"), DAILY_MOTION("dailymotion");

        private final String mVideoProvider;

        private VideoProvider(String provider){
            mVideoProvider = provider;
        }

        public String getVideoProvider(){
            return mVideoProvider;
        }
    }
}
