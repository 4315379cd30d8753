package com.mivetia.rancher.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoViewAttacher;
import unnamed.kj;
import unnamed.ml;
import unnamed.ms;
import unnamed.mv;

public class PictureSlideFragment extends Fragment {
    private String url;
    private PhotoViewAttacher photoAttacher;
    private ImageView imageView;

    /**
     * Puts url into the arguments bundle under "url", the key read back when the fragment is
     * created.
     */
    public static PictureSlideFragment newInstance(String url) {
        PictureSlideFragment fragment = new PictureSlideFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.g(args);
        return fragment;
    }

    @Override
    public void a(Bundle arg0) {

        super.a(arg0);
        // Without arguments the url falls back to an empty string rather than null.
        if (n() != null) {
            url = n().getString("url");
        } else {
            url = "";
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(com.mivetia.rancher.R.layout.fragment_picture_slide1, container, false);
        imageView = rootView.findViewById(com.mivetia.rancher.R.id.iv_main_pic);
        // Created before the load starts because the completion callback below calls it.
        photoAttacher = new PhotoViewAttacher(imageView);
        ms options = new ms.a().a(true).a();
        com.bumptech.glide.Glide.a(s()).a(url)
                .a(kj.b(options))
                .a(new ml(imageView) {
                    @Override
                    public void a(Drawable resource, mv<? super Drawable> transition) {
                        super.a(resource, transition);
                        // refresh the zoom attacher once the image is in place
                        photoAttacher.update();
                    }
                });
        return rootView;
    }

}
