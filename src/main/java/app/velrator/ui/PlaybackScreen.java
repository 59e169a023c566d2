/*
 * Builds a screen from layout screen 153 the first time runTasks runs. It pulls labels by id,
 * loads text templates and creates two lists: one fed by the guild detail events, the other by its
 * records. Each list gets a cell prototype built from the same layout screen and a
 * VelraTorMessageHandler adapter set up with mode 1 or 2. On every runTasks pass the screen lays
 * out its children and renders the layout frame. It acts on frame codes 24 and 12, and while
 * needsRefresh is set it refills counters and side-dependent labels, then clears the flag. draw
 * paints the layout node only after that build, then its child lists.
 */
package app.velrator.ui;

import app.guild.GuildDetail;
import app.guild.ItemNames;
import game.guild.GuildRequests;
import app.session2.WeddingManager;
import app.config.NameResolver;
import app.dialog.ListView;
import app.dialog.ScrollList;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.DateTime;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class PlaybackScreen extends Group
{
   /**
    * Taken from the static activeScreen when the object is constructed and cast to VelraTorScreen;
    * both list adapters are initialised with it.
    */
   public VelraTorScreen style = (VelraTorScreen) PlaybackScreen.activeScreen;
   public UiCache loader;
   public LayoutNode pageBuilder;
   /**
    * Guards the one-time build in runTasks, and also gates drawing pageBuilder and the refresh
    * block, because the layout and label fields are null until the build runs.
    */
   public boolean initialized;

   // child views
   public ScrollList pageContainer;
   public ListView pageView;
   public Listener listener;
   /**
    * Cleared only at the end of the refresh block in runTasks; while it is false, labels and panel
    * visibility keep their last values.
    */
   public boolean needsRefresh;
   public IndexedElement leftPanel;
   public IndexedElement rightPanel;
   public TiledImageLayer headerView;
   public TiledImageLayer playButton;
   public TiledImageLayer prevButton;
   public TiledImageLayer nextButton;
   public TiledImageLayer loadingLabel;
   public TiledImageLayer counterLabel;
   public TiledImageLayer progressBar;
   public TiledImageLayer errorLabel;
   public TiledImageLayer statusLabel;
   public GroupElement speedSlider;
   public GroupElement toggleButton;

   // cached templates
   public Text titleText;
   public Text subtitleText;
   public Text footerText;

   @Override
   public final Widget findChild(final Text name, final boolean flag)
   {
      return Group.findChildAt(this, name, flag);
   }

   @Override
   public final Rect findById(final int id)
   {
      return null;
   }

   @Override
   public final void update()
   {
      // loader is null until the first runTasks, so update can run before the screen is built.
      if (loader != null)
      {
         loader.clear();
      }
      Group.updateChildren(this);
      if (listener != null)
      {
         listener = null;
      }
   }

   @Override
   public final boolean hasPendingTasks()
   {
      return Widget.hasPending(this);
   }

   @Override
   public final void queueTask(final Action item)
   {
      Widget.addTask(this, item);
   }

   @Override
   public final void addChild(final Widget view, final Action listener)
   {
      Group.addChild(this, view, listener);
   }

   @Override
   public final void removeChild(final Widget view, final Action listener)
   {
      Group.removeChild(this, view, listener);
   }

   @Override
   public final void draw(final Canvas2 canvas)
   {
      // pageBuilder does not exist before the first runTasks, but the child lists are still drawn
      // through drawChildren.
      if (initialized)
      {
         pageBuilder.posX = (short) Widget.originX(this);
         pageBuilder.posY = (short) Widget.originY(this);
         // The layout's alpha follows both the widget opacity and its pointer state, so the whole
         // page fades or highlights as one unit.
         pageBuilder.alpha = Canvas2.blend(opacity, pointerState);
         pageBuilder.draw(canvas);
      }
      Group.drawChildren(this, canvas);
   }

   @Override
   public final void runTasks()
   {
      // The build is lazy, so every field filled here stays null until the first runTasks call.
      if (initialized == false)
      {
         initialized = true;

         // load page layout
         loader = game.createUiCache();
         // The screen must be loaded into the cache before createView can produce a node for the
         // same id 153.
         loader.loadScreen(153, -1);
         pageBuilder = loader.createView(153);
         pageBuilder.resourceId = 4;
         // The layout is sized to the widget's screenX and screenY only once, at build time; draw
         // later updates only its position and alpha.
         pageBuilder.width2 = (short) screenX;
         pageBuilder.height2 = (short) screenY;

         // fetch templates
         this.headerView = (TiledImageLayer) pageBuilder.findById(20);
         titleText = ItemNames.lookup(212505);
         this.leftPanel = (IndexedElement) pageBuilder.findById(21);
         // Both panels start hidden; the first refresh shows exactly one of them depending on
         // card.enabled.
         leftPanel.visible = false;
         this.rightPanel = (IndexedElement) pageBuilder.findById(23);
         rightPanel.visible = false;
         this.playButton = (TiledImageLayer) pageBuilder.findById(16);
         this.prevButton = (TiledImageLayer) pageBuilder.findById(6);
         this.nextButton = (TiledImageLayer) pageBuilder.findById(105);
         this.loadingLabel = (TiledImageLayer) pageBuilder.findById(15);
         loadingLabel.image = ItemNames.lookup(212481);
         this.progressBar = (TiledImageLayer) pageBuilder.findById(25);
         this.statusLabel = (TiledImageLayer) pageBuilder.findById(4);
         this.toggleButton = (GroupElement) pageBuilder.findById(24);
         this.errorLabel = (TiledImageLayer) pageBuilder.findById(100);
         this.speedSlider = (GroupElement) pageBuilder.findById(12);
         subtitleText = ItemNames.lookup(212444);

         // first list
         {
            // Layout rect 17 supplies the on-screen position and size of the event list set with
            // setBounds below.
            final Rect bounds = pageBuilder.computeRect(17);

            // cell view
            final ThumbnailPageSession session = new ThumbnailPageSession();
            session.loader = session.game.createUiCache();
            session.loader.loadScreen(153, -1);
            session.bind(session.loader.createView(153));

            // data source
            final VelraTorMessageHandler adapter = new VelraTorMessageHandler();
            // Mode 1 is used for this event list and mode 2 for the record list below, so one
            // adapter class serves both lists.
            adapter.init(style, 1);

            this.pageContainer = new ScrollList();
            // The same events collection supplies the count shown in the header title on refresh.
            ScrollList.init(pageContainer, false, game.guild.detail.events, session, adapter);
            pageContainer.scrollPos = 0;
            pageContainer.spacing = 0;
            Widget.setBounds(pageContainer, bounds.x, bounds.y, bounds.width, bounds.height);
            Group.addChild(this, pageContainer, null);
         }

         // second list
         this.counterLabel = (TiledImageLayer) pageBuilder.findById(26);
         footerText = ItemNames.lookup(212501);
         {
            // Layout rect 27 positions the record list, just as rect 17 positions the event list.
            final Rect bounds = pageBuilder.computeRect(27);

            // cell view
            final RouteWaypoint session = new RouteWaypoint();
            session.trackInfo = session.game.createUiCache();
            session.trackInfo.loadScreen(153, -1);
            session.bind(session.trackInfo.createView(153));

            // data source
            final VelraTorMessageHandler adapter = new VelraTorMessageHandler();
            adapter.init(style, 2);

            this.pageView = new ListView();
            ListView.setup(pageView, false, game.guild.detail.records, session, adapter);
            pageView.scrollOffset = 0;
            pageView.spacingX = 0;
            pageView.spacingY = 0;
            Widget.setBounds(pageView, bounds.x, bounds.y, bounds.width, bounds.height);
            Group.addChild(this, pageView, null);

            // The record list stays not ready until a refresh finds card.enabled set.
            pageView.ready = false;
         }
      }

      // Children are laid out before the layout frame is rendered and its code is read.
      Group.layoutChildren(this);

      // renderFrame returns a code each pass; only 24 and 12 trigger requests, and any other value
      // falls through.
      int keyCode = this.pageBuilder.renderFrame();
      switch (keyCode)
      {
         case 24:
         {
            final int phase = game.guild.getSchedule().phase;
            // True only for schedule phases 1 and 2. In any other phase, code 24 plays no sound
            // and sends no request.
            final boolean hasPendingTasks = (1 == phase)
                  ? true
                  : (2 == phase)
                     ? true : false;
            if (hasPendingTasks)
            {
               game.sound.play(0);
               final VelraTorHandler handler = new VelraTorHandler();
               final GuildRequests rpc = game.session.guildRequests;
               GuildRequests.enrollFight(handler);
            }
            break;
         }
         case 12:
         {
            // Unlike code 24, code 12 calls unenrollFight whatever the schedule phase is.
            final VelraTorHandler handler = new VelraTorHandler();
            final GuildRequests rpc = game.session.guildRequests;
            GuildRequests.unenrollFight(handler);
            break;
         }
      }

      // Refresh runs at most once per setting of needsRefresh, and only after the build, because
      // it uses the templates and labels fetched there.
      if ((this.needsRefresh) && (initialized))
      {
         final Text headerTitle = Text.valueOf(game.guild.detail.events.size());
         // For example, 3 events turn placeholder0 in the title template into "3"; the record
         // count fills the footer template the same way below.
         headerView.image = titleText.replace(game.placeholder0, headerTitle);

         final Text cardName = Text.valueOf(game.guild.detail.records.size());
         counterLabel.image = footerText.replace(game.placeholder0, cardName);

         final GuildDetail card = game.guild.detail;

         // The attack side is checked first, so a title matching both sides takes the attack
         // branch. If neither matches, both status labels are hidden and the next and previous
         // buttons keep their old images.
         if (game.guild.attackSide.matches(card.title))
         {
            statusLabel.visible = true;
            final Text session = ItemNames.lookup(212455);
            // The attack side formats card.total through createRingList and dateString, while the
            // defense branch formats card.limit.
            final DateTime text1 = WeddingManager.createRingList(card.total);
            final Text entryName = text1.dateString();
            final Text message = session.replace(game.placeholder0, entryName);
            this.statusLabel.image = message;
            errorLabel.visible = false;
            nextButton.image = ItemNames.lookup(212447);

            final DateTime text2 = WeddingManager.createRingList(card.total);
            final Text buttonName = text2.dateString();
            prevButton.image = buttonName;
         }
         else if (game.guild.defenseSide.matches(card.title))
         {
            errorLabel.visible = true;
            final Text session = ItemNames.lookup(212459);
            final DateTime text1 = WeddingManager.createRingList(card.limit);
            final Text entryName = text1.dateString();
            final Text message = session.replace(game.placeholder0, entryName);
            this.errorLabel.image = message;
            statusLabel.visible = false;

            nextButton.image = ItemNames.lookup(212437);

            final DateTime text2 = WeddingManager.createRingList(card.limit);
            final Text buttonName = text2.dateString();
            prevButton.image = buttonName;
         }
         else
         {
            this.errorLabel.visible = false;
            statusLabel.visible = false;
         }

         // When enabled, the right panel and record list are active. speedSlider depends on
         // card.opened for the attack side, is hidden for the defense side, and is left unchanged
         // when neither side matches.
         if (card.enabled)
         {
            leftPanel.visible = false;
            rightPanel.visible = true;

            pageView.ready = true;

            if (game.guild.attackSide.matches(card.title))
            {
               speedSlider.visible = MathUtil.invert(card.opened);
            }
            else if (game.guild.defenseSide.matches(card.title))
            {
               speedSlider.visible = false;
            }
         }
         else
         {
            // When not enabled, the left panel shows and the record list is marked not ready.
            leftPanel.visible = true;
            rightPanel.visible = false;

            pageView.ready = false;

            final int phase = game.guild.getSchedule().phase;
            if (game.guild.attackSide.matches(card.title))
            {
               progressBar.visible = false;
               // Phases 1 and 2, the same ones in which code 24 sends enrollFight, show
               // toggleButton and hide loadingLabel; any other phase reverses the two.
               if (2 == phase)
               {
                  this.toggleButton.visible = true;
                  loadingLabel.visible = false;
               }
               else if (1 == phase)
               {
                  this.toggleButton.visible = true;
                  loadingLabel.visible = false;
               }
               else
               {
                  toggleButton.visible = false;
                  loadingLabel.visible = true;
               }
            }
            else if (game.guild.defenseSide.matches(card.title))
            {
               progressBar.visible = true;
               toggleButton.visible = false;
               loadingLabel.visible = false;
            }

            // Level, day of month and day of week are all taken from card.count; the two date
            // fields come from separate createRingList calls.
            final int limitDivision = WeddingManager.getRingLevel(card.count);
            final int halfValue = WeddingManager.createRingList(card.count).dayOfMonth();
            final int id = WeddingManager.createRingList(card.count).dayOfWeek();

            final Text levelText = Text.valueOf(limitDivision);
            final Text valueText = Text.valueOf(halfValue);
            Text value = new Text();
            // Day-of-week values 1 to 7 each pick a name id; any other value leaves value as the
            // fresh Text created above.
            switch (id)
            {
               case 1:
               {
                  value = NameResolver.nameOf(22099);
                  break;
               }
               case 2:
               {
                  value = NameResolver.nameOf(22007);
                  break;
               }
               case 3:
               {
                  value = NameResolver.nameOf(22089);
                  break;
               }
               case 4:
               {
                  value = NameResolver.nameOf(22114);
                  break;
               }
               case 5:
               {
                  value = NameResolver.nameOf(22001);
                  break;
               }
               case 6:
               {
                  value = NameResolver.nameOf(22016);
                  break;
               }
               case 7:
               {
                  value = NameResolver.nameOf(22096);
                  break;
               }
            }

            // The placeholders are filled in order. For example, level 5 and day 12 put "5" in
            // placeholder0 and "12" in placeholder1, and the weekday name goes in placeholder2.
            final Text session = this.subtitleText.replace(game.placeholder0, levelText);
            final Text text = session.replace(game.placeholder1, valueText);
            this.playButton.image = text.replace(game.placeholder2, value);
            // The event list is re-synced only in the disabled branch.
            pageContainer.syncItems();
         }

         // Clearing the flag means later passes skip this work until something sets it again.
         this.needsRefresh = false;
      }

      // Input is dispatched last, after rendering and the refresh have updated the visible state.
      Group.dispatchInput(this);
   }
}
