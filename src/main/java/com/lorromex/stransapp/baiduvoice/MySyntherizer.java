package com.lorromex.stransapp.baiduvoice;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Reads texts aloud through the system's text-to-speech engine. A text asked for before the
 * engine is ready is spoken once it is.
 */
public class MySyntherizer implements TextToSpeech.OnInitListener {
    private final TextToSpeech tts;
    private boolean ready;
    private String pending;

    public MySyntherizer(Context context, float pitch) {
        tts = new TextToSpeech(context, this);
        tts.setPitch(pitch);
    }

    @Override
    public void onInit(int status) {
        ready = status == TextToSpeech.SUCCESS;
        if (ready) {
            tts.setLanguage(Locale.CHINA);
            if (pending != null) {
                speak(pending);
                pending = null;
            }
        }
    }

    public void speak(String text) {
        if (ready) {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "speak");
        } else {
            pending = text;
        }
    }

    public void setPitch(float pitch) {
        tts.setPitch(pitch);
    }

    public void stop() {
        pending = null;
        tts.stop();
    }

    public void release() {
        tts.shutdown();
    }
}
