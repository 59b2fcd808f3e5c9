// Stand-in for the AppIntro library's AppIntroFragment (no registry serves that library): one
// slide, its title, image and description in the slide's colours over its background.
package com.github.appintro;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.appintro.model.SliderPage;

public class AppIntroFragment extends Fragment {

    public static AppIntroFragment newInstance(SliderPage page) {
        Bundle args = new Bundle();
        args.putCharSequence("title", page.title);
        args.putCharSequence("description", page.description);
        args.putInt("imageDrawable", page.imageDrawable);
        args.putInt("titleColor", page.titleColor);
        args.putInt("descriptionColor", page.descriptionColor);
        args.putInt("backgroundColor", page.backgroundColor);
        AppIntroFragment fragment = new AppIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This stub builds the slide's views in code, with fixed sizes and gravity, whereas the
     * AppIntro library inflates its own layout resource for each slide.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(args.getInt("backgroundColor"));

        TextView title = new TextView(getContext());
        title.setText(args.getCharSequence("title"));
        title.setTextColor(args.getInt("titleColor"));
        title.setTextSize(24);
        ImageView image = new ImageView(getContext());
        image.setImageResource(args.getInt("imageDrawable"));
        TextView description = new TextView(getContext());
        description.setText(args.getCharSequence("description"));
        description.setTextColor(args.getInt("descriptionColor"));
        description.setGravity(Gravity.CENTER);

        layout.addView(title);
        layout.addView(image);
        layout.addView(description);
        return layout;
    }
}
