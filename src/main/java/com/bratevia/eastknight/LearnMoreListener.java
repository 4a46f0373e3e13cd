package com.bratevia.eastknight;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class LearnMoreListener implements DialogInterface.OnClickListener {

    /** The main activity */
    final PandaKnightStart activity;

    /**
     * Constructor
     * 
     * @param start
     *            The main activity
     * @param uri
     *            The URI
     */
    LearnMoreListener(PandaKnightStart start, Uri uri) {
        this.activity = start;
        this.uri = uri;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, this.uri);
        this.activity.startActivity(intent);
    }

    /** The URI */
    private final Uri uri;
}
