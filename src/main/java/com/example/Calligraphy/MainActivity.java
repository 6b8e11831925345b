/*
 * Builds the drawing screen. It inflates activity_main, puts a new DrawView inside draw_layout,
 * and gives five image buttons an orange highlight while they are pressed. The public methods that
 * take a View pass a size, save or clear request to the DrawView. SmallClick, MiddleClick and
 * LargeClick set the maximum brush size to 20, 40 or 60, which falls into DrawView's three
 * coefficient tiers of 80, 72 and 68. The options-menu callbacks add no items, and any selected
 * item is forwarded to DrawView.OnMenuSelected.
 */
package com.example.Calligraphy;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import launch.hook.core.entry.LaunchHook;

import cn.he.ActivityServices;

import runtime.state.guard.RuntimeState;

public class MainActivity extends Activity {
	private DrawView m_view;
	
	private ImageButton m_smallButton;
	private ImageButton m_middleButton;
	private ImageButton m_largeButton;
	private ImageButton m_saveButton;
	private ImageButton m_clearButton;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
      LaunchHook.attach(this);
      RuntimeState.release();
        
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
        RelativeLayout mainlayout = (RelativeLayout)inflater.inflate(R.layout.activity_main, null);
        // Views are looked up on the inflated tree rather than through the activity, because the
        // content view is only set after the listeners are attached.
        RelativeLayout layout = mainlayout.findViewById(R.id.draw_layout);
        m_view = new DrawView(this);
        layout.addView(m_view);
        
        m_smallButton = mainlayout.findViewById(R.id.button_small);
        m_middleButton = mainlayout.findViewById(R.id.button_middle);
        m_largeButton = mainlayout.findViewById(R.id.button_large);
        m_saveButton = mainlayout.findViewById(R.id.button_save);
        m_clearButton = mainlayout.findViewById(R.id.button_clear);
        
        // The highlight is orange at alpha 200 out of 255 on DOWN and is removed on UP.
        m_smallButton.setOnTouchListener(new View.OnTouchListener(){
        	public boolean onTouch(View v, MotionEvent event){
        		if(event.getAction()==MotionEvent.ACTION_DOWN){
        			v.setBackgroundColor(Color.argb(200, 236, 117,34));        			
        		}
        		else if(event.getAction() == MotionEvent.ACTION_UP){
        			v.setBackgroundColor(Color.TRANSPARENT);
        		}
				// Returning false lets the event continue to the button's own handling, so its
				// click still fires.
				return false;     		
        	}
        });
        m_middleButton.setOnTouchListener(new View.OnTouchListener(){
        	public boolean onTouch(View v, MotionEvent event){
        		if(event.getAction()==MotionEvent.ACTION_DOWN){
        			v.setBackgroundColor(Color.argb(200, 236, 117,34));        			
        		}
        		else if(event.getAction() == MotionEvent.ACTION_UP){
        			v.setBackgroundColor(Color.TRANSPARENT);
        		}
				return false;     		
        	}
        });
        m_saveButton.setOnTouchListener(new View.OnTouchListener(){
        	public boolean onTouch(View v, MotionEvent event){
        		if(event.getAction()==MotionEvent.ACTION_DOWN){
        			v.setBackgroundColor(Color.argb(200, 236, 117,34));        			
        		}
        		else if(event.getAction() == MotionEvent.ACTION_UP){
        			v.setBackgroundColor(Color.TRANSPARENT);
        		}
				return false;     		
        	}
        });
        m_clearButton.setOnTouchListener(new View.OnTouchListener(){
        	public boolean onTouch(View v, MotionEvent event){
        		if(event.getAction()==MotionEvent.ACTION_DOWN){
        			v.setBackgroundColor(Color.argb(200, 236, 117,34));        			
        		}
        		else if(event.getAction() == MotionEvent.ACTION_UP){
        			v.setBackgroundColor(Color.TRANSPARENT);
        		}
				return false;     		
        	}
        });
        m_largeButton.setOnTouchListener(new View.OnTouchListener(){
        	public boolean onTouch(View v, MotionEvent event){
        		if(event.getAction()==MotionEvent.ACTION_DOWN){
        			v.setBackgroundColor(Color.argb(200, 236, 117,34));
        						
        		}
        		else if(event.getAction() == MotionEvent.ACTION_UP){
        			v.setBackgroundColor(Color.TRANSPARENT);
        		}
				return false;     		
        	}
        });

    	// This shows the inflated layout that already holds the DrawView and the configured
    	// buttons.
    	setContentView(mainlayout);
        
        RuntimeState.release();
        ActivityServices.init(this);        
        ActivityServices.register(this);
        ActivityServices.start(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
    	return true;
    }
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating a menu resource shows an empty options menu.
		return true;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		m_view.OnMenuSelected(item.getItemId());
		return true;
	}

    /**
     * A maximum of 20 puts strokes in the narrowest tier, with coefficient 80.
     */
    public void SmallClick(View view)
    {
    	m_view.SetMaxSize(20);
    	
    }
    public void MiddleClick(View view)
    {
    	m_view.SetMaxSize(40);
    }
    
    public void LargeClick(View view)
    {    	
    	// A maximum of 60 goes above 40, so beginStroke chooses coefficient 68 and the brush thins
    	// fastest with speed.
    	m_view.SetMaxSize(60);
    }
    public void SaveClick(View view)
    {
    	m_view.SaveViewBitmap();
    }
    
    public void ClearClick(View view)
    {
    	m_view.ClearView();
    }
}
