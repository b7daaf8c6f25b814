/*
 * Bundles one turn-based match update (match, raw data, new-invite flag) with the opponent's
 * display name and avatar bitmap. The constructor picks the opponent from the participant ids and
 * starts an asynchronous icon load with this object as listener. onImageLoaded later fills the
 * bitmap and sets ready_. Notifications chain into a singly linked queue through add and
 * getNextNotification.
 */
package com.elvotia.flock.SupportObjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import java.util.ArrayList;

public class TurnNotification implements ImageManager.OnImageLoadedListener{

    /**
     * Set true only by onImageLoaded, whether or not an image arrived; until then getOpponentBmp
     * returns null.
     */
    public boolean ready_ = false;
    private boolean verbose_ = false;

    private TurnBasedMatch match_;
    private byte[] data_;

    private String playerId_;
    private String opponentName_;
    private String opponentId_;

    // This might be null
    private Bitmap bitmap_;

    public boolean isNewInvite_;

    private TurnNotification nextNotification_;

    private Context context_;

    public TurnNotification(TurnBasedMatch match, byte[] data, String playerId, Context context, boolean isNewInvite) {
        match_ = match;
        data_ = data;
        playerId_ = playerId;
        context_ = context;
        isNewInvite_ = isNewInvite;

        ImageManager im = ImageManager.create(context_);


        // Get the opponent's name.
        ArrayList<String> participantIds = match_.getParticipantIds();

        // Only the first two participant ids are checked: if the first is the local player the
        // second is the opponent, otherwise the first is.
        if (participantIds.get(0).equals(playerId_)) {
            opponentId_ = participantIds.get(1);
        } else {
            opponentId_ = participantIds.get(0);
        }
        Participant opp = match.getParticipant(opponentId_);

        Player p = opp.getPlayer();

        opponentName_ = p.getDisplayName();

        myPrint("Getting Player ImageView from " + p.getIconImageUri());
        // Loading is asynchronous, so the constructor returns before the bitmap exists.
        im.loadImage(this, p.getIconImageUri());
    }

    /**
     * Recurses to the tail, so notifications keep arrival order; each call walks the whole chain.
     */
    public void add(TurnNotification tn){
        if (nextNotification_ == null){
            nextNotification_ = tn;
        } else {
            nextNotification_.add(tn);
        }
    }

    public byte[] getData() {
        return data_;
    }

    public TurnBasedMatch getMatch() {
        return match_;
    }

    public TurnNotification getNextNotification() {
        return nextNotification_;
    }

    @Override
    public void onImageLoaded(Uri imageUri, Drawable drawable, boolean isRequestedDrawable) {
        myPrint("Makin' us a BMP!");
        // No image could be loaded; leave the bitmap null
        if (drawable == null) {
            ready_ = true;
            return;
        }
        // The bitmap takes the drawable's intrinsic size, and the bounds are set to the full
        // canvas so drawing fills it exactly.
        bitmap_ = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap_);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        ready_  = true;
    }

    private void myPrint(String s) {
        if (verbose_) {
            Log.v("meh", "TurnNotification: " + s);
        }
    }

    public Bitmap getOpponentBmp() {
        return bitmap_;
    }


}
