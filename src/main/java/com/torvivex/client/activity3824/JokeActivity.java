/*
 * Shows one joke, chosen by the "jokeId" intent extra, through a JokeView initialised with this
 * activity and that id, then laid out with setView(1).
 */
package com.torvivex.client.activity3824;

import android.os.Bundle;

import com.torvivex.client.view.JokeView;

public class JokeActivity extends BaseActivity{
	private JokeView jokeView=null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String jokeId=getIntent().getStringExtra("jokeId");
		jokeView=new JokeView();
		jokeView.initView(this,jokeId);
		jokeView.setView(1);
	}

}
