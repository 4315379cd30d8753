/*
 * Shows one image, loaded from a URL passed in the fragment arguments, in a zoomable view.
 * newInstance stores the URL under "url" and onCreate reads it back. onCreateView then inflates
 * the layout, attaches the zoom handler and starts a Glide load that refreshes the handler once
 * the image arrives.
 */
package com.mivetia.rancher.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.request.transition.Transition;
import io.getstream.photoview.PhotoViewAttacher;

public class PictureSlideFragment extends Fragment {
    private String url;
    private PhotoViewAttacher photoAttacher;
    private ImageView imageView;

    public static PictureSlideFragment newInstance(String url) {
        PictureSlideFragment fragment = new PictureSlideFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without arguments the URL falls back to an empty string rather than null, so the load in
        // onCreateView still gets a string.
        if (getArguments() != null) {
            url = getArguments().getString("url");
        } else {
            url = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(com.mivetia.rancher.R.layout.fragment_picture_slide1, container, false);
        imageView = rootView.findViewById(com.mivetia.rancher.R.id.iv_main_pic);
        // The attacher must exist before the load starts, because the Glide callback below uses
        // it.
        photoAttacher = new PhotoViewAttacher(imageView);
        // With cross-fade enabled, the outgoing drawable fades out while the new one fades in.
        DrawableCrossFadeFactory options = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
        com.bumptech.glide.Glide.with(getActivity()).load(url)
                .transition(DrawableTransitionOptions.withCrossFade(options))
                .into(new DrawableImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // super puts the drawable on the ImageView, and that must happen before
                        // the attacher is refreshed.
                        super.onResourceReady(resource, transition);
                        // refresh the zoom attacher once the image is in place
                        photoAttacher.update();
                    }
                });
        return rootView;
    }

}
