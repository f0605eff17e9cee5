/*
 * Builds one onboarding page. newInstance copies a Slide's title, text and image id into the
 * fragment's argument Bundle, and onCreateView reads them back to fill the image, title and text
 * views, giving the title FONT_900 and the text FONT_500.
 */
package com.jalsatec.app.onboarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatec.app.R;
import com.jalsatec.app.commons.Constants;
import com.jalsatec.app.commons.Utils;

/**
 * Shows one onboarding slide: its image, title and text. The slide travels in the arguments, so
 * the page survives being recreated.
 */
public class TestFragment extends Fragment {

    private static final String KEY_TITLE = "title";
    private static final String KEY_TEXT = "text";
    private static final String KEY_IMAGE = "image";

    /**
     * Use this factory rather than the constructor: a fragment made with new TestFragment() has no
     * arguments, and onCreateView would then fail when it reads them.
     */
    static TestFragment newInstance(Slide slide) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, slide.getTitle());
        args.putString(KEY_TEXT, slide.getText());
        args.putInt(KEY_IMAGE, slide.getImageResId());
        TestFragment fragment = new TestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_slide, container, false);
        Bundle args = getArguments();

        ((ImageView) rootView.findViewById(R.id.slideImage)).setImageResource(args.getInt(KEY_IMAGE));
        TextView title = (TextView) rootView.findViewById(R.id.slideTitle);
        TextView text = (TextView) rootView.findViewById(R.id.slideText);
        title.setText(args.getString(KEY_TITLE));
        text.setText(args.getString(KEY_TEXT));
        title.setTypeface(Utils.setFont(getActivity(), Constants.FONT_900));
        text.setTypeface(Utils.setFont(getActivity(), Constants.FONT_500));
        return rootView;
    }
}
