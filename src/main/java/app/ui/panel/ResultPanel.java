/*
 * Runs a dialog panel where the player picks entries from a scrolling list, sets a count through a
 * text input and confirms. runTasks reads layout commands each frame. width doubles as a mode: 0
 * for normal input, and 1 while waiting for the text input's reply in the scene's eventCode.
 * Commands 39 and 57 record the command and fade the panel out. For command 57, update builds a
 * comma-separated message from the count and the selected SlotEntry items and passes it to sender.
 * The constructor pushes a pak cache layer and creates the UI cache.
 */
package app.ui.panel;

import app.anim.FadeAction;

import app.config.GameState;

import app.dialog.ScrollList;

import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;

import app.core.TextInputPlugin;

import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class ResultPanel extends Group {
  /** The layout snapshot. */
	public UiCache layout;
	
	/** The screen layout. */
	public LayoutNode screenState;
	
	/**
	 * Holds SlotEntry items; update casts each adapter element to SlotEntry.
	 */
	public ScrollList listener;
  public int command;

  public Listener sender;

  /**
   * The count is shown in the items layer, sent as the message's second field and edited through
   * the text input.
   */
  public int pendingCount;
  public TiledImageLayer items;

  public ResultPanel() {
    GameState config = GameState.getInstance();
    config.pakCache.pushLayer();
    layout = config.createUiCache();
  }

  private void sendOpenMessage() {
    FadeAction ft = new FadeAction();
    FadeAction.start(ft, this, true, 6, 255, 0);
    app.dialog.DialogManager.show(this, ft);
  }

  @Override
  public final Widget findChild(Text id, boolean recursive) {
    // Returns null for every id, so lookups of children by name find nothing in this panel.
    return null;
  }

  @Override
  public final Rect findById(int id) {
  	return screenState.computeRect(id);
  }

  @Override
	public final void update() {
  	if (sender != null) {
  		switch (command) {
  		case 57: {
  			// message: 1,count,selectedCount followed by id,quantity of every selected entry
  			Text msg = new Text().append(1).append(",").append(pendingCount);
  			int count = listener.adapter.size();
  			int c = 0;
  			// The selected count has to come before the pairs, so the entries are scanned twice.
  			// Example: pendingCount 3 with entries 7 (row 2) and 9 (row 1) selected yields
  			// 1,3,2,7,2,9,1.
  			for (int i = 0; i < count; i++) {
  	  		SlotEntry s = (SlotEntry)listener.adapter.get(i);
  	  		if (s.selected) {
  	  			c++;
  	  		}
  			}

  			msg = msg.append(",").append(c);
				for (int i = 0; i < count; i++) {
	    		SlotEntry s = (SlotEntry)listener.adapter.get(i);
	    		if (s.selected) {
	    			msg = msg.append(",").append(s.cell.entryId).append(",").append(s.row);
	    		}
				}
  			// This runs on each update where sender is set and command is 57; command 39 is
  			// recorded but builds no message here.
  			sender.onComplete(msg);
  			break;
  		}
  		}
  	}
    // These steps run on every update, whether or not a message was sent.
    layout.clear();
  	Group.updateChildren(this);
    game.pakCache.popLayer();
  }

  @Override
  public final void queueTask(Action task) {
    Widget.addTask(this, task);
  }

  @Override
  public final void addChild(Widget widget, Action task) {
    Group.addChild(this, widget, task);
  }

  @Override
  public final void draw(Canvas2 canvas) {
    screenState.posX = (short) Widget.originX(this);
    screenState.posY = (short) Widget.originY(this);
    screenState.alpha = Canvas2.blend(opacity, pointerState);
    items.image = Text.valueOf(pendingCount);
    screenState.draw(canvas);
    Group.drawChildren(this, canvas);
  }

  @Override
  public final void runTasks() {
    Group.layoutChildren(this);

    int cmd;

    // width selects the input mode: 0 handles layout commands and 1 waits for the text input's
    // reply.
    switch (width) {
    case 0:
    	cmd = screenState.renderFrame();
      switch (cmd) {
      case 39:
        command = cmd;
        sendOpenMessage();
        break;
      case 57:
        command = cmd;
        sendOpenMessage();
        break;
      case 18:
        // Opens a text input preloaded with the current count. Switching to mode 1 stops layout
        // commands from being read until the reply arrives.
        new TextInputPlugin(1, false, Text.valueOf(pendingCount));
        width = 1;
        break;
      }
      break;
    case 1:
    	switch (game.eventCode) {
      // Event 8 carries the typed count; an empty or non-numeric entry keeps the old count.
      case 8: {
      	Text item = (Text)game.eventData;
      	try {
      		pendingCount = Integer.parseInt(item.trim().value);
      	} catch (NumberFormatException e) {
      	}
      	// Resetting eventCode to -1 keeps the same event from being handled again on the next
      	// frame.
      	game.eventCode = -1;
        width = 0;
        break;
      }
      // Event 9 returns to mode 0 without changing the count.
      case 9:
      	game.eventCode = -1;
        width = 0;
        break;
      }
      break;
    }
    Group.dispatchInput(this);
  }

  @Override
  public final void removeChild(Widget widget, Action task) {
    Group.removeChild(this, widget, task);
  }

  @Override
  public final boolean hasPendingTasks() {
    return Widget.hasPending(this);
  }
}
