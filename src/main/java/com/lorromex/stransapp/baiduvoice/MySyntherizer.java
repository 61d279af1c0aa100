package com.lorromex.stransapp.baiduvoice;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

/**
 * Reads texts aloud through the system's text-to-speech engine. A text asked for before the
 * engine is ready is spoken once it is. When a text has been read to its end, the app is told by
 * the broadcast "com.lorromex.stransapp.over" (the briefing turns its page on it).
 */
public class MySyntherizer implements TextToSpeech.OnInitListener {
    /**
     * Only apps in this package receive this action, because onDone sets the package on the
     * intent.
     */
    public static final String OVER = "com.lorromex.stransapp.over";
    private final TextToSpeech tts;
    private boolean ready;
    private String pending;

    public MySyntherizer(final Context context, float pitch) {
        tts = new TextToSpeech(context, this);
        tts.setPitch(pitch);
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // Called for each utterance that finishes, on a thread of the engine, not the main
                // thread.
                context.sendBroadcast(new Intent(OVER).setPackage(context.getPackageName()));
            }

            @Override
            public void onError(String utteranceId) {
            }
        });
    }

    @Override
    public void onInit(int status) {
        // If the engine fails to start, ready stays false, so every text is only kept as pending
        // and is never spoken.
        ready = status == TextToSpeech.SUCCESS;
        if (ready) {
            tts.setLanguage(Locale.CHINA);
            if (pending != null) {
                // ready is already true here, so speak goes straight to the engine and does not
                // store the text again.
                speak(pending);
                pending = null;
            }
        }
    }

    public void speak(String text) {
        if (ready) {
            // QUEUE_FLUSH cuts off whatever is being read. The utterance id is needed, or the
            // progress listener gets no onDone.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "speak");
        } else {
            // Only the last text asked for before init is kept. An earlier one is overwritten.
            pending = text;
        }
    }

    public void setPitch(float pitch) {
        tts.setPitch(pitch);
    }

    public void stop() {
        // Clearing pending stops a text asked for before init from being read once the engine
        // comes up.
        pending = null;
        tts.stop();
    }

    public void release() {
        // After shutdown the engine cannot speak again, so a new MySyntherizer is needed.
        tts.shutdown();
    }
}
