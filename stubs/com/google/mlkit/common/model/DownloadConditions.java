// Stand-in for ML Kit's com.google.mlkit.common.model.DownloadConditions (not served here): conditions for a
// model download; the offline translator stand-in downloads at once whatever they say.
package com.google.mlkit.common.model;

public class DownloadConditions {

    private DownloadConditions() {
    }

    public static class Builder {
        public DownloadConditions build() {
            return new DownloadConditions();
        }
    }
}
