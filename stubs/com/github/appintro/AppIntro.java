// Stand-in for the AppIntro library's AppIntro (no registry serves that library): shows the added
// slides one at a time, in the order added, with Skip, a next arrow, Done on the last slide and a
// dot per slide in the indicator colours. Only the members that the app calls are here.
package com.github.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class AppIntro extends AppCompatActivity {
    private final ArrayList<Fragment> slides = new ArrayList<>();
    private int current;
    private int selectedIndicatorColor = Color.DKGRAY;
    private int unselectedIndicatorColor = Color.LTGRAY;
    private FrameLayout container;
    private LinearLayout indicator;
    private Button skipButton;
    private Button nextButton;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        indicator = new LinearLayout(this);
        indicator.setGravity(Gravity.CENTER);
        skipButton = addButton("Skip", v -> onSkipPressed(slides.get(current)));
        // Slides change only through this arrow, and only forward; the real AppIntro shows them in
        // a ViewPager, which also moves between them when the user swipes.
        nextButton = addButton("\u2192", v -> showSlide(current + 1));
        doneButton = addButton("Done", v -> onDonePressed(slides.get(current)));

        LinearLayout bar = new LinearLayout(this);
        bar.addView(skipButton);
        bar.addView(indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(nextButton);
        bar.addView(doneButton);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar);
        setContentView(root);
    }

    private Button addButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private void showSlide(int index) {
        current = index;
        getSupportFragmentManager().beginTransaction()
                .replace(container.getId(), slides.get(index)).commitNow();
        boolean last = index == slides.size() - 1;
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(last ? View.VISIBLE : View.GONE);
        indicator.removeAllViews();
        for (int i = 0; i < slides.size(); i++) {
            TextView dot = new TextView(this);
            dot.setText("\u25CF");
            dot.setTextColor(i == index ? selectedIndicatorColor : unselectedIndicatorColor);
            indicator.addView(dot);
        }
    }

    protected void addSlide(Fragment fragment) {
        slides.add(fragment);
        showSlide(current);
    }

    protected void setIndicatorColor(int selectedColor, int unselectedColor) {
        selectedIndicatorColor = selectedColor;
        unselectedIndicatorColor = unselectedColor;
    }

    protected void setColorDoneText(int color) {
        doneButton.setTextColor(color);
    }

    protected void setColorSkipButton(int color) {
        skipButton.setTextColor(color);
    }

    protected void setNextArrowColor(int color) {
        nextButton.setTextColor(color);
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }
}
