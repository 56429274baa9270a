/*
 * Offers overridable callback forms with do-nothing defaults. The downloader forms chain:
 * call(MyDownloader) goes to call(MyDownloader, MyCallable), which goes to call(). Overriding
 * call() therefore also catches both downloader forms, while call(Date) stands apart.
 */
package com.jalvibex.core.Core;

import com.jalvibex.core.UICore.MyDownloader;

import java.util.Date;

/**
 * Callback handed to downloads, tasks and pickers. Every form has a body, so a caller overrides
 * only the one it needs:
 * call() for plain completion, call(MyDownloader[, subAction]) after a MyDownloader succeeds, and
 * call(Date) when MyDatePickerDialog delivers a date.
 */
public abstract class MyCallable<T> {

    public T call() {
        // The default result, which both downloader forms also return unless they are overridden.
        return null;
    }

    /**
     * MyDownloader calls this form when it has no sub-action; it goes on as call(_md, null).
     */
    public T call(MyDownloader _md) {
        return call(_md, null);
    }

    /**
     * By default the downloader and the sub-action are not needed and plain call() runs.
     */
    public T call(MyDownloader _md, MyCallable<T> _subAction) {
        return call();
    }

    /**
     * Not chained to call(), so a date callback does nothing unless this form is overridden.
     */
    public void call(Date _date) {
    }
}
