/*
 * First-run walkthrough built on the AppIntro library: five slides in a fixed order present the
 * app, aspect ratio choice, pan and zoom, keyframes and delay. Each slide is a SliderPage with its
 * own title, description and image resources. All slides share the same styling: a black title on
 * white, with a default_text description. Both the done and the skip buttons close the activity.
 */
package com.talrolin.pzpic;

import android.graphics.Color;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;
import com.github.appintro.AppIntroFragment;
import com.github.appintro.model.SliderPage;

public class IntroActivity extends AppIntro {
    /**
     * All slide content comes from string and drawable resources, so texts and images can change
     * without code edits.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page indicator uses default_text for the selected dot and view_gray for the others;
        // the done, skip and next controls share default_text.
        setIndicatorColor(ContextCompat.getColor(this, R.color.default_text),
                ContextCompat.getColor(this, R.color.view_gray));
        setColorDoneText(ContextCompat.getColor(this, R.color.default_text));
        setColorSkipButton(ContextCompat.getColor(this, R.color.default_text));
        setNextArrowColor(ContextCompat.getColor(this, R.color.default_text));

        // Slide order follows the addSlide calls; changing the order here changes the walkthrough
        // order.
        SliderPage sliderPage = new SliderPage();
        sliderPage.setTitle(getString(R.string.app_name));
        sliderPage.setDescription(getString(R.string.pzpic_description));
        sliderPage.setImageDrawable(R.drawable.appintro_pzpic_512px);
        sliderPage.setTitleColor(Color.BLACK);
        sliderPage.setDescriptionColor(ContextCompat.getColor(this, R.color.default_text));
        sliderPage.setBackgroundColor(Color.WHITE);
        addSlide(AppIntroFragment.newInstance(sliderPage));

        // A fresh SliderPage is built for each slide instead of editing the one already passed to
        // newInstance.
        sliderPage = new SliderPage();
        sliderPage.setTitle(getString(R.string.aspect_ratio));
        sliderPage.setDescription(getString(R.string.aspect_ratio_description));
        sliderPage.setImageDrawable(R.drawable.appintro_aspect_ratio_512px);
        sliderPage.setTitleColor(Color.BLACK);
        sliderPage.setDescriptionColor(ContextCompat.getColor(this, R.color.default_text));
        sliderPage.setBackgroundColor(Color.WHITE);
        addSlide(AppIntroFragment.newInstance(sliderPage));

        sliderPage = new SliderPage();
        sliderPage.setTitle(getString(R.string.pan_zoom));
        sliderPage.setDescription(getString(R.string.pan_zoom_description));
        sliderPage.setImageDrawable(R.drawable.appintro_pan_zoom_512px);
        sliderPage.setTitleColor(Color.BLACK);
        sliderPage.setDescriptionColor(ContextCompat.getColor(this, R.color.default_text));
        sliderPage.setBackgroundColor(Color.WHITE);
        addSlide(AppIntroFragment.newInstance(sliderPage));

        sliderPage = new SliderPage();
        sliderPage.setTitle(getString(R.string.keyframe));
        sliderPage.setDescription(getString(R.string.keyframe_description));
        sliderPage.setImageDrawable(R.drawable.appintro_keyframe_512px);
        sliderPage.setTitleColor(Color.BLACK);
        sliderPage.setDescriptionColor(ContextCompat.getColor(this, R.color.default_text));
        sliderPage.setBackgroundColor(Color.WHITE);
        addSlide(AppIntroFragment.newInstance(sliderPage));

        sliderPage = new SliderPage();
        sliderPage.setTitle(getString(R.string.delay));
        sliderPage.setDescription(getString(R.string.delay_description));
        sliderPage.setImageDrawable(R.drawable.appintro_delay_512px);
        sliderPage.setTitleColor(Color.BLACK);
        sliderPage.setDescriptionColor(ContextCompat.getColor(this, R.color.default_text));
        sliderPage.setBackgroundColor(Color.WHITE);
        addSlide(AppIntroFragment.newInstance(sliderPage));
    }

    /**
     * After the library's own handling, finish closes the walkthrough and returns to whatever lies
     * beneath it in the task.
     */
    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finish();
    }

    /**
     * Skipping ends the walkthrough the same way as finishing it; nothing records which button was
     * used.
     */
    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finish();
    }
}
