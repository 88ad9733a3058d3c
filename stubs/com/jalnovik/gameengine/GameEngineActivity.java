// Stands in for the game engine module, a separate native game runtime that is not part of this
// project: a plain screen that shows the game URL it was started with.
package com.jalnovik.gameengine;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class GameEngineActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getIntent().getStringExtra("GAME_INFO_BY_URL"));
        setContentView(view);
    }
}
