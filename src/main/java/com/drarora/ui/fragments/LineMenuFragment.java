/*
 * Draws one menu icon button in the top-right corner that opens the engine's right fragment when
 * tapped. init builds the button and registers it with the bubble guide under the MENU type. open
 * sizes and places it for the current orientation, render draws it, and updateInput watches for
 * the tap.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;

public class LineMenuFragment extends FragmentBase {

	Button menu;
	
	public LineMenuFragment(EngineController engine,
			EngineController.FragmentStateType type) {
		super(engine, type);
	}
	
	@Override
	public void init()
	{
		super.init();
		
		menu = new Button(engine, 0f, 0f, 1.f, 1.f,
				true);
		menu.setIcon(engine.game.assetProvider.menuIconPurp);
		menu.setColor(new Color(1f, 1f, 1f, 1f));
		menu.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
		menu.setWobbleable(true, 0.013f, 0.02f);
		menu.registerWithBubble(BubbleGuide.BubbleType.MENU, -1);
		// Moves the MENU bubble anchor left by 2% and down by 1% of the smaller screen side.
		engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.MENU, -1, engine.mindim * -0.02f, engine.mindim * -0.01f, 0, 0);
	}
	
	@Override
	public void open(boolean reopen){
		super.open(reopen);
		
		float buttonSize = engine.mindim * 0.078f;
		
		if(engine.landscape){
			// Landscape puts the button at 94.5% of the width with a 6% width; on 1920 wide it
			// starts at x = 1814.4, and its top touches the screen top.
			currentBounds.set(engine.width * 0.945f, engine.height * 1.0f - buttonSize, engine.width * 0.06f, buttonSize);
			menu.set(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height, false);
		}
		else{
			// Portrait puts the button at 88.5% of the width with a 12% width.
			currentBounds.set(engine.width * 0.885f, engine.height * 1.0f - buttonSize, engine.width * 0.12f, buttonSize);
			menu.set(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height, false);
		}
		
		setInputBounds();
	}
	
	@Override
	public void close(){
		super.close();
	}
	
	@Override
	public void preload(){
		super.preload();
	}
	
	@Override
	public void render(SpriteBatch batch, float delta){
		super.render(batch, delta);
		
		batch.begin();
		
		batch.setColor(1f, 1f, 1f, 0.7f);
		
		batch.setColor(1f, 1f, 1f, 0.3f);
		
		menu.render(batch, delta);
		
		batch.end();
	}
	
	@Override
	public void updateInput(float delta)
	{
		super.updateInput(delta);
		
		if(menu.checkInput())
		{
			engine.rightFragment.open();
		}
	}

}
