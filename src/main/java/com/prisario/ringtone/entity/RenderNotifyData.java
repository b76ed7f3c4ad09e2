/*
 * Immutable value carried as a Serializable intent extra to RenderService, which turns it into the
 * notification's title, text and progress bar.
 */
package com.prisario.ringtone.entity;

import java.io.Serializable;

/**
 * What the render notification shows: the status line, the output's display name, the progress
 * in percent and the output quality (the render type).
 */
public class RenderNotifyData implements Serializable {
    public final String status;
    public final String name;
    /**
     * RenderService draws this against a maximum of 100, so it is expected in the range 0 to 100.
     */
    public final int progress;
    public final int quality;

    public RenderNotifyData(String status, String name, int progress, int quality) {
        this.status = status;
        this.name = name;
        this.progress = progress;
        this.quality = quality;
    }
}
