/*
 * Base activity that fixes the setup order in onCreate and offers typed findViewById shortcuts.
 * Subclasses supply the layout and three hooks. onCreate sets the content view, then calls
 * setVariables, setContents and setActions in that order, so the view getters find views from
 * setVariables onward.
 */
package com.miratra.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.miratra.widget.ExtendedEditText;

public abstract class ParentActivity extends AppCompatActivity {

    protected abstract void setVariables();
    protected abstract void setActions();
    protected abstract void setContents();
    protected abstract int getActivityLayoutRes();

    /**
     * Each getter casts findViewById's result: an id for another view type throws
     * ClassCastException, and an id not in the layout returns null.
     */
    public ExtendedEditText getEditText(int id){
        return (ExtendedEditText) findViewById(id);
    }
    public EditText getEditTextNormal(int id){
        return (EditText) findViewById(id);
    }
    protected TextView getTextView(int id){
        return (TextView) findViewById(id);
    }
    protected ImageView getImageView(int id){
        return (ImageView) findViewById(id);
    }
    protected Button getButton(int id){
        return (Button) findViewById(id);
    }

    public CheckBox getCheckBox(int id){
        return (CheckBox) findViewById(id);
    }

    protected RecyclerView getRecyclerView(int id){
        return (RecyclerView) findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so window features requested by a subclass take effect; it
        // is empty by default.
        requestFeature();
        setContentView(getActivityLayoutRes());
        setVariables();
        setContents();
        setActions();
    }

    protected void requestFeature() {
    }

    public AppCompatActivity getActivity() {
        return this;
    }
}
