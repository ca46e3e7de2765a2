package com.obsarex.mediapick;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

/** Receives what the user picked in the gallery, on the main thread. */
public interface SelectImageListener {

    void onSelected(ArrayList<LocalMedia> localMediaList);
}
