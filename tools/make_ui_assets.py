#!/usr/bin/env python3
"""Writes the plainest working layout files src/main/assets/ui<N>.ui for every N the game loads.

It scans the Java sources for UiCache.loadScreen(N, ..) / createView(N), the windows a view shows
(`.resourceId = r`), and the elements looked up in them (`findById(k)`, `computeRect(k)`, with the
cast at each lookup giving the element class), then writes each file in the byte order of
app/layout2 (UiCache.loadScreen, UiFile.load, UiWindow.load, the readLayout of each element).
Elements that draw images use the placeholder image bank written beside them (pak120_*).
`--check` only reads the written files back, following the Java readers byte for byte;
`--map N` prints where each element of ui<N>.ui lies.
See tools/ASSETS.md.
"""
import math
import os
import re
import struct
import sys
import zlib
from collections import Counter, defaultdict

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, 'src', 'main', 'java')
OUT = os.path.join(ROOT, 'src', 'main', 'assets')

# Element class -> type byte (UiWindow.load's switch).
TYPES = {'LayoutElement': 0, 'FillLayer': 1, 'StrokedRectLayer': 2, 'EdgeLineLayer': 3,
         'CenteredImageElement': 4, 'PlainImageElement': 5, 'TextLayer': 6, 'NestedEffectLayer': 7,
         'IndexedElement': 9, 'GroupElement': 10, 'TiledImageLayer': 11, 'SpriteElement': 12,
         'TextureElement': 13, 'LabelLayer': 14, 'AnimatedLayer': 19, 'SpriteLayer': 20}
IMAGE_TYPES = {4, 5, 12, 13, 20}      # acquire an image of a bank while reading
FONT_TYPES = {6, 14}                  # draw with the images of a frame of the file
BANK = 120                            # placeholder image bank (pak120_inf.dat, pak120_tex0.png)
BANK_TILES = 127                      # digits shifted by '0' or '/', small icon indices, ASCII text some
                                      # screens put on a font label as it is (the profile's name)
TILE = 16
# a fighter's five animations (Fighter): its attack, 4, strikes at frame 14, so it has 16 frames
ATTACK = (1, 1, 1, 1, 16)
# layouts drawn over every scene, whose buttons keep to a corner (button width, height): the scene
# switcher's back, next and skip (ScreenController, layout 29); spread over the screen they took
# the presses meant for the scene below; (layout, window): one window so kept, the grid map's
# exit (MapScene, layout 134 window 1), drawn beside the map editor's own window 0
CORNER = {29: (40, 24), (134, 1): (40, 24)}
# (layout, window): windows drawn over another window of the same layout, laid out in a block
# (x, y, width, height) left free by it: the HUD's function menu (GameHud, layout 39 window 1)
# beside the top bar's window 0, right of the island's tap at 320, 290 and left of the drag at 470
BLOCK = {(39, 1): (340, 258, 120, 60),
         # the treasure map's toolbar (VillageScene #10, layout 106 window 1) beside window 0's buttons
         (106, 1): (200, 258, 280, 60),
         # the sky world's item card (SkyDetailScreen, layout 172): its button in the card's lower
         # half, over the item (SkyScene keeps the card only while a press lies on its item)
         (172, 2): (0, 40, 16, 16),
         # the mine's buttons and labels (game/board/VillageScreen, layout 108) in a strip along the
         # top: spread over the window, they took every tap meant for the board's tiles
         (108, 0): (0, 0, 480, 40)}
# loop bounds read at run time, as the stand-in's seed tables give them: (file, bound) -> count
RUN_COUNTS = {('app/escort/screen/EscortScreen', 'itemCount'): 5}   # the escort seed's five NPCs
# (layout, window): rows of a ScrollPanel (a row is as wide as the panel and as high as its
# window): the system menu's rows (app/ui/action, layout 17), so that a tab shows several of them
ROW = {(17, w): (150, 40) for w in (3, 5, 6, 7, 8, 9, 11, 12, 13, 14, 15, 16, 17, 18, 20, 21, 24, 25,
                                    26, 27, 28, 29, 30, 31)}
# the player card's HUD (layout 148 window 1, at the card's rect 6 in the lower left): its row of
# buttons (rect 8, a ScrollPanel that stacks them) in the card's lower right, and the buttons'
# windows as short rows that all fit in it (a press outside the row's rect leaves its buttons off)
BLOCK[(148, 1)] = (0, -160, 480, 320)
ROW.update({(148, w): (116, 12) for w in (11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 23, 24, 25, 26,
                                           27, 28, 29, 32, 35, 38, 41, 44, 47, 50, 53, 56, 62, 65)})
# (layout, window): windows centred in an area of the layout's window 0, sized to that area: the
# pet screen's gem tab (TownScene.prepare, layout 33): the gem bag (6) in area 3, the pet's slots
# (5) in area 5, which wider took the presses meant for the bag; both in the strip below the pet
# detail's mode list (SPAN, below ui35's): screen-high, they covered the list, a dead end
FIT = {(33, 5): (240, 108), (33, 6): (240, 108)}
# the player's popup (TipPopup, layout 24) beside the name it opens from: its frame (window 0,
# list area 4) and the frames with its pointer (2..5), which a screen-wide placeholder put off
# the screen
FIT.update({(24, 0): (120, 80), (24, 2): (120, 80), (24, 3): (120, 80), (24, 4): (120, 80), (24, 5): (120, 80)})
# the home island's chat bar (VillageTransitionScreen, layout 137): the bar (window 1, its open
# button 30 and scrolling text 7) and its toggle (window 0, button 2) are strips in the screen's
# bottom left, their buttons where the HUD (layout 39 window 0) has none, below and left of the
# island's tap at 320, 290 and left of the drag at 470, 300
ROW.update({(137, 0): (300, 24), (137, 1): (300, 24)})
BLOCK[(137, 1)] = (64, 0, 116, 24)
BLOCK[(137, 0)] = (240, 0, 58, 24)
# the popup menu (MenuScreen, layout 49): its frame (window 0, the list in area 9, as wide as a list
# cell, CELL) and its pointer (windows 1, 2) small, so that the menu opens beside the tapped point on
# the screen (screen-wide, it opened off the screen's left edge)
FIT.update({(49, 0): (58, 130), (49, 1): (8, 16), (49, 2): (8, 16)})
# the island's building popup (app/battle/scene/BattleScene, layout 72): a marker's window (6) as
# small as the marker (44x44), so that the markers of a popup on the screen leave the island's taps
# around them to the island (screen-wide, a marker's window took every press right and below it)
FIT[(72, 6)] = (44, 44)
WIDTH, HEIGHT = 480, 320              # design size: ScreenMetrics at the start's 960x640 surface
# (layout, window, element): areas laid over the whole window, as they enclose others: the magic
# space's walker (game/village/magic/VillageScreen, ui101 rect 6), whose cells are its slot rects
# 46..54 and which takes a tap only inside its own area (PanelView.indexAt): the rows below the
# first, which holds the pet grid (rect 21; a press the walker's area meets is the walker's,
# Group.dispatchInput, so over the grid it took the press that drags a pet)
SPAN = {(101, 0, 6): (0, 106, WIDTH, HEIGHT - 106)}
# the building shop (StageController, layout 22 window 0): its tab strip (area 20, a horizontal
# list of 56 wide tabs) along the top, the close button (1) right of it and the panel (area 9)
# below; beside the panel in a 158 wide column the strip ran off the screen's right edge
SPAN.update({(22, 0, 20): (0, 0, 400, 40), (22, 0, 9): (0, 40, WIDTH, HEIGHT - 40)})
BLOCK[(22, 0)] = (400, 0, 80, 40)
# the pet train panel (PetTrainScene, ui34: window 6 centred in window 0's rect 3) in a strip along
# the bottom, below the pet detail's mode list (ui28 rect 8, y 107-211), whose cells take the release
# of a tap on them under the panel (Group.dispatchInput consumes a press, not its release); centred in
# a grid cell, the panel lay at -2, 120, its prices and half its buttons off the screen
SPAN[(34, 0, 3)] = (0, 212, WIDTH, HEIGHT - 212)
FIT[(34, 6)] = (WIDTH, HEIGHT - 212)
# the pet gifts (app/resource2/VillageScreen, ui35: window 6 centred in window 0's rect 3, window 5
# in rect 5) side by side in that strip: centred in grid cells, the colour upgrade (17) lay off the
# screen's left edge and the gifts' slots under the mode list, which took their taps
SPAN.update({(35, 0, 3): (0, 212, 200, HEIGHT - 212), (35, 0, 5): (200, 212, WIDTH - 200, HEIGHT - 212)})
FIT.update({(35, 6): (200, HEIGHT - 212), (35, 5): (WIDTH - 200, HEIGHT - 212)})
# the pet's gem tab (ui33: windows 6 and 5, FIT above) side by side in that strip too, the bag's
# grid (19) wide enough for a cell (CELL)
SPAN.update({(33, 0, 3): (0, 212, 240, HEIGHT - 212), (33, 0, 5): (240, 212, WIDTH - 240, HEIGHT - 212)})
# the escort screen (EscortScreen, layout 92): its map (area 11) and buttons above the scene
# switcher's corner row (ui29, CORNER), with room for an icon: an escort's icon on the map's
# bottom lay under its next button (10), which took the tap meant for the icon and left for the island
BLOCK[(92, 0)] = (0, 0, WIDTH, HEIGHT - CORNER[29][1] - TILE)
# the succession screen's pet boxes (PetSuccessionScreen, ui86 window 13, drawn over window 0 at the
# scene's origin) in the bottom half, below window 0's price (2) and payment toggle (10): on them, a
# tap on the price also opened list 1, which drops the chosen taker
BLOCK[(86, 13)] = (0, 160, WIDTH, HEIGHT - 160)
# (layout, window): pressed ids a window leaves out, though the press is read whatever window the
# view shows: a finished quest's row (QuestFinishScene.updateLayers, ui25 window 1) shows its name (7)
# and text (4) only; its start button (12) is window 2's (onShow). The list rebinds the row to the
# next quest keeping window 1, where a 12 took a tap as that quest's finish
UNPRESSED = {(25, 1): {12}}
WHITE, BLACK = 0xFFFFFFFF, 0xFF000000
BUTTON_UP, BUTTON_DOWN = 0xFF2A4F8F, 0xFF6FA8E8
FONT_SIZE = 14
SPRITE_PAKS = [('downloading.pak', (0x30, 0x90, 0x30)), ('guidearrow.pak', (0xF0, 0xD0, 0x20)),
               ('bengbeng.pak', (0xC0, 0x40, 0xC0)),
               # the campaign map's backdrops (BattleStage), the stand-in's area 301: its button on
               # the map (its name is drawn at part 1) and its stage list's animation (StageScene);
               # the radar's blip (VillageMap)
               ('fuben_00.pak', (0x40, 0x70, 0x40)), ('fuben_01.pak', (0x50, 0x80, 0x50)),
               ('fuben_02.pak', (0x60, 0x90, 0x60)), ('stage301.pak', (0xE0, 0x30, 0x30), 2),
               ('301.pak', (0x30, 0x30, 0xE0)), ('scanPoint.pak', (0xF0, 0xF0, 0x40)),
               # the mine board's tiles (Board; MapRenderer shows animation 2 and others)
               ('mineSyle.pak', (0x80, 0x60, 0x40), 1, 8),
               # the guide's mission giver (npcId 502 of GuideController's fallback mission): the
               # quest popup (app/scene6/DungeonScene) loads the giver's pak at once
               ('502.pak', (0x40, 0x80, 0xE0)),
               # animations screens load at once through PakCache.getPak: the guild island's clouds
               # (GuildWorldSubscreen), the fruit machine (NorveRiaScreen: a reel shows animation
               # rewardType, 0..10), meditation (a slot shows animation 0..3)
               ('islandClound.pak', (0xE8, 0xE8, 0xF0)), ('norveria.pak', (0x90, 0x60, 0x30), 1, 11),
               ('meditation.pak', (0x60, 0x40, 0xB0), 1, 4),
               # the lucky wheel (LuckyWheelScreen: the wheel turns animation 1, its centre shows 2), catch-the-cat's backdrop (HomeScene)
               ('tmWheel.pak', (0xD0, 0xB0, 0x30), 1, 3), ('bg_zhuanian.pak', (0xA0, 0xD0, 0xA0)),
               # the wheel's gem icons (a gem's pak is named by its id; 101.pak is below); the stand-in's
               # pet species 102..108 show the same paks, with the five animations of 101
               ('102.pak', (0x30, 0xC0, 0xC0), 1, 5, 0, 0, 0, ATTACK), ('103.pak', (0x30, 0xA0, 0xC0), 1, 5, 0, 0, 0, ATTACK),
               ('104.pak', (0x30, 0x80, 0xC0), 1, 5, 0, 0, 0, ATTACK), ('105.pak', (0x30, 0x60, 0xC0), 1, 5, 0, 0, 0, ATTACK),
               ('106.pak', (0x30, 0x40, 0xC0), 1, 5, 0, 0, 0, ATTACK), ('107.pak', (0x30, 0x20, 0xC0), 1, 5, 0, 0, 0, ATTACK),
               ('108.pak', (0x30, 0x00, 0xC0), 1, 5, 0, 0, 0, ATTACK),
               # the breeding screen's header effect (BreedingState loads pak 3013 at once): the
               # parts after the first of its frame place the breeding cells, one for each of the
               # Breed seed's three, 40 apart so that a tap meets each
               ('3013.pak', (0xE0, 0x60, 0xA0), 4, 1, 0, 40),
               # the breed button's animation (BreedingState: ResourceAnimation "breed"), whose end
               # sends the breeding request
               ('breed.pak', (0xF0, 0x80, 0xC0)),
               # the grid dungeon and its editor (MapManager.loadGrid, at once): a cell shows
               # animation gridType (0..28), the backdrop 29, a road 30 + roadType (0..3)
               ('mjgrid.pak', (0x70, 0x70, 0x90), 1, 34),
               # the battle scene (#9, BattleScreen) loads these at once: shadows, rage marks, the
               # skill countdown digits, the hit effect, the stand-in's enemy species 101 (its
               # fighter shows animations 0..4, and its attack, 4, strikes at frame 14: Fighter),
               # a plain hit's mark on its target (putonggongji); the field (fightbg) has a box per
               # grid slot, 9 a side, and its last box's height (200) sets the field's height
               ('yingzi.pak', (0x20, 0x20, 0x20)), ('zhuangtai1.pak', (0xF0, 0x80, 0x20)),
               ('zhuangtai2.pak', (0xF0, 0x40, 0x20)), ('rsnum.pak', (0xF0, 0xF0, 0xF0)),
               ('fighteffectnormal.pak', (0xF0, 0xF0, 0x80)), ('101.pak', (0x80, 0xC0, 0x40), 1, 5, 0, 0, 0, ATTACK),
               ('putonggongji.pak', (0xF0, 0xD0, 0xD0)),
               ('fightbg.pak', (0x50, 0x50, 0x70), 18, 1, 200),
               # the escort map (EscortScreen waits for its backdrop) and the icon of the escort
               # NPC 0 (name entry 161; the player's own icon writes its name at part 1)
               ('escortBack.pak', (0x70, 0x90, 0x50)), ('161.pak', (0xD0, 0xA0, 0x40), 2),
               # the sky world (#67, SkyScene) and the door world (#69, DoorWorldScreen): the
               # backdrop's boxes place the five items (shop 1, battle hall 2, clone 3, dragon 4)
               # and the nine doors side by side, low enough for the card an item or a door opens
               # 40 above it (the door world shows the backdrop's animation 1); an item or a door
               # (sky_Door_Stage: door i shows animation i, frame 1 once passed) is tapped inside its box
               ('sky_background.pak', (0x80, 0xB0, 0xF0), 9, 2, TILE, 15, 100),
               ('sky_Door_Stage.pak', (0x90, 0x70, 0x50), 1, 9, TILE, 0, 0, (2,) * 9),
               ('sky_null.pak', (0xF0, 0xF0, 0xF0), 1, 1, TILE), ('sky_shop.pak', (0xF0, 0xC0, 0x40), 1, 1, TILE),
               ('sky_baizhanting.pak', (0xC0, 0x40, 0x40), 1, 1, TILE),
               ('sky_clone.pak', (0x40, 0xC0, 0x80), 1, 1, TILE), ('sky_dragon.pak', (0xC0, 0x40, 0xF0), 1, 1, TILE),
               # a vein's icon on the vein track (CyteRexSkillPage: tapped inside its box; animation
               # 0..2, 3 on once passed, 7 on for the passive track)
               ('sky_CyteRex.pak', (0xD0, 0x60, 0x60), 1, 13, TILE),
               # the fields of the world boss's fight (WorldBossPanel's backdrop), of a robbery
               # (ReportCallback's report), of a furnace floor's fight (app/scene/village/EventHandler,
               # pata) and of any other (the arena's, a ladder fight: BattleScene's default,
               # jingjichang): the battle scene waits for its field
               ('worldbossback.pak', (0x60, 0x30, 0x30)), ('jiebiao.pak', (0x50, 0x60, 0x30)),
               ('jingjichang.pak', (0x60, 0x50, 0x30)), ('pata.pak', (0x70, 0x40, 0x30)),
               # the mine's shovel (game/board VillageScreen.digCursorCell, MineBlinkEffect): a dig
               # ends once its animation has loaded
               ('mineSyle_chanzi.pak', (0x90, 0x70, 0x40)),
               # a dig's flash on its tile (MineLightEffect) and the dug item rising from it
               # (ActionHandler 2, MineGrowEffect: the pak of the stand-in's mine item's id)
               ('mineSyle_light.pak', (0xF0, 0xF0, 0xA0)),
               *[('%d.pak' % item, (0xC0, 0x80 + 8 * (item - 880), 0x30)) for item in range(880, 888)],
               # a pet's six artifact positions (app/artifact/ui/ItemSlot, at once): an empty
               # position shows animation 1 of pak 121..126
               ('121.pak', (0xB0, 0x90, 0x30), 1, 2), ('122.pak', (0xB0, 0x90, 0x40), 1, 2),
               ('123.pak', (0xB0, 0x90, 0x50), 1, 2), ('124.pak', (0xB0, 0x90, 0x60), 1, 2),
               ('125.pak', (0xB0, 0x90, 0x70), 1, 2), ('126.pak', (0xB0, 0x90, 0x80), 1, 2),
               # the treasure map (#10, TileMap.loadPakFiles, at once): a tile shows animation
               # gridType (0..28) of the grid sheet (the final chest's stars rise in its second box) and 1 + roadType of the style sheet (styleID 1)
               ('tmgrid.pak', (0x90, 0x70, 0x30), 2, 29), ('tmstyle_1.pak', (0x70, 0xA0, 0x50), 1, 4),
               # the die panel's faces (DiceScene, at once): face v shows animation v - 1
               ('tmdice.pak', (0xF0, 0xF0, 0xD0), 1, 6),
               # the rolling die (PhaseTask: a face v ends on animation v - 1, the bounce is 6) and a
               # box's opening (BoxEffectTask); the map waits for both
               ('shaizi.pak', (0xF0, 0xE0, 0xE0), 1, 7), ('tmeffect_qianxiBox.pak', (0xE0, 0xB0, 0x20)),
               # a box's reward cards (EffectStage: each card waits for its box, shut 0 and open 1,
               # and a drawn reward shows the reward icon)
               ('tmeffect_xiaoBox.pak', (0xD0, 0x90, 0x20), 1, 2), ('tmeffect_rewardIcon.pak', (0xF0, 0xD0, 0x60)),
               # the pet detail's gifts (app/resource2/VillageScreen, at once): a gift slot s (1..7)
               # of colour c (1..5) shows animation c - 1, frame s - 1
               ('tianfu.pak', (0xC0, 0x60, 0x60), 1, 5, 0, 0, 0, (7,) * 5)]


# ---------------------------------------------------------------- scanning the Java sources

STRIP = re.compile(r'//[^\n]*|/\*.*?\*/|"(?:\\.|[^"\\\n])*"|\'(?:\\.|[^\'\\\n])*\'', re.S)
DECL = re.compile(r'\b((?:[a-z]\w*\.)*[A-Z]\w*)(?:\s*<[^<>;(){}]*>)?((?:\s*\[\s*\])*)\s+(\w+)\s*(?=[=;,)\[])')
EXPR = r'(?<![\w$])[\w$]+(?:\s*\[[^\[\]]*\])*(?:\s*\.\s*[\w$]+(?:\s*\[[^\[\]]*\])*)*'
LOOKUP = re.compile(r'(' + EXPR + r')\s*\.\s*(?:runTasks\s*\(\s*\)\s*\.\s*)?(findById|computeRect|getChildById)\s*\(([^()]*(?:\([^()]*\)[^()]*)*)\)')
FRAMES = re.compile(r'(' + EXPR + r')\s*\.\s*owner\s*\.\s*getFrames\s*\(([^()]*)\)')
COPIED = re.compile(r'(' + EXPR + r')\s*\.\s*createCopy\s*\(\s*\)')
WINDOW_VAR = re.compile(r'\b(\w+)\s*=\s*(' + EXPR + r')\s*\.\s*runTasks\s*\(\s*\)\s*;')
CHILD_AT = r'\(\s*(\w+)\s*\)\s*\(?\s*%s\s*\.\s*getChild\s*\(([^()]*)\)'
POSITIONAL = re.compile(r'(' + EXPR + r')\s*\.\s*runTasks\s*\(\s*\)\s*\.\s*getChild\s*\(([^()]*)\)')
CREATE = re.compile(r'(' + EXPR + r')\s*=\s*(?:\(\s*LayoutNode\s*\)\s*)?' + EXPR + r'\s*\.\s*createView\s*\(([^()]*(?:\([^()]*\)[^()]*)*)\)')
CREATE_ANY = re.compile(r'\.\s*createView\s*\(([^()]*(?:\([^()]*\)[^()]*)*)\)')
LOAD = re.compile(r'\.\s*loadScreen\s*\(([^,()]*(?:\([^()]*\)[^,()]*)*),')
RESID = re.compile(r'(' + EXPR + r')\s*\.\s*resourceId\s*(==|=(?!=)|<=?)\s*((?:\(\s*\w+\s*\)\s*)?[^;&|?)]+)')
RESIDX = re.compile(r'(' + EXPR + r')\s*\.\s*resourceIndex\s*=(?!=)\s*([^;]+);')
ALIAS = re.compile(r'(' + EXPR + r')\s*=\s*(' + EXPR + r')\s*(?:\.\s*createCopy\s*\(\s*\))?\s*;')
# a cast's type, also written with its package (BattleHeroPanel: (app.layout2.TextLayer))
CAST_BEFORE = re.compile(r'\(\s*(?:[a-z]\w*\s*\.\s*)*(\w+)\s*\)\s*\(?\s*$')
CAST_OUTER = re.compile(r'\(\s*\(\s*(\w+)\s*\)\s*' + EXPR + r'(?:\s*\([^()]*\))?\s*\)\s*\.\s*$')
DELEGATE = re.compile(r'\bfindById\s*\(\s*(?:final\s+)?int\s+(\w+)\s*\)\s*\{([^{}]*)\}')
SET_RESID = re.compile(r'(' + EXPR + r')\s*\.\s*resourceId\s*=(?!=)\s*([^;]+);')
SWITCH = re.compile(r'\bswitch\s*\(\s*(' + EXPR + r')\s*\.\s*resourceId\s*\)\s*\{')
VAR = re.compile(r'\bvar\s+(\w+)\s*=\s*(?:\(\s*([\w.]+)\s*\)|new\s+([\w.]+)\s*\()')
CONST = re.compile(r'\bfinal\s+(?:int|short|byte)\s+(\w+)\s*=\s*([^;]+);')
# a short local set to a number (VillagePetScene: short slotData = 15; layout.resourceId = slotData)
SHORT_LIT = re.compile(r'\bshort\s+(\w+)\s*=\s*(\d+)\s*;')
IDX_VAR = re.compile(r'\b(\w+)\s*=\s*\(\s*IndexedElement\s*\)\s*(' + EXPR + r')\s*\.\s*(?:findById|runTasks\s*\(\s*\)\s*\.\s*getChild)\s*\(([^()]*(?:\([^()]*\)[^()]*)*)\)')
PRESS = re.compile(r'(' + EXPR + r')\s*\.\s*renderFrame\s*\(\s*\)')
CASE = re.compile(r'\bcase\s+([^:;{}]+?)\s*(?::(?!:)|->)')
COMPARED = r'((?:\(\s*\w+\s*\)\s*)?-?[\w.]+(?:\s*[+\-]\s*[\w.]+)?)'


def block(text, i):
    """The text of the brace block that opens at text[i]."""
    depth = 0
    for j in range(i, len(text)):
        if text[j] == '{':
            depth += 1
        elif text[j] == '}':
            depth -= 1
            if depth == 0:
                return text[i:j + 1]
    return text[i:]


PARAMS = re.compile(r'\b(\w+)\s*\(([^()]*\bLayoutNode\s+\w+[^()]*)\)\s*(?:throws[^{;]*)?\{')


def closing(text, i):
    """Length from text[i] (an opening parenthesis) to its closing one, exclusive."""
    depth = 0
    for j in range(i, min(len(text), i + 2000)):
        if text[j] == '(':
            depth += 1
        elif text[j] == ')':
            depth -= 1
            if depth == 0:
                return j - i - 1
    return 0


def split_args(text):
    """The top-level comma-separated parts of an argument or parameter list."""
    out, depth, cur = [], 0, ''
    for ch in text:
        if ch in '([{<' and not (ch == '<' and depth == 0 and cur.strip() and not cur.strip()[-1:].isalnum()):
            depth += 1 if ch != '<' else 0
        if ch in ')]}':
            depth -= 1
        if ch == ',' and depth == 0:
            out.append(cur)
            cur = ''
        else:
            cur += ch
    if cur.strip() or out:
        out.append(cur)
    return [a.strip() for a in out]


class Src:
    def __init__(self, key, text):
        self.key = key
        self.text = STRIP.sub(lambda m: m.group(0) if m.group(0)[0] == "'" else
                              ('""' if m.group(0)[0] == '"' else re.sub(r'[^\n]', ' ', m.group(0))), text)
        # view.runTasks().getChildById(k) is the same lookup as view.findById(k) (LayoutNode.findById)
        self.text = re.sub(r'\.\s*runTasks\s*\(\s*\)\s*\.\s*getChildById\s*\(',
                           lambda m: '.findById(' + ' ' * (len(m.group(0)) - 10), self.text)
        # (view).m(..) is view.m(..) (spaces keep the offsets)
        self.text = re.sub(r'(?<![\w)\]])\((\w+)\)(?=\s*\.)', lambda m: ' ' + m.group(1) + ' ', self.text)
        m = re.search(r'^\s*package\s+([\w.]+)\s*;', self.text, re.M)
        self.package = m.group(1) if m else ''
        self.imports = {}
        self.wild = []
        for im in re.findall(r'^\s*import\s+([\w.]+(?:\.\*)?)\s*;', self.text, re.M):
            if im.endswith('.*'):
                self.wild.append(im[:-2])
            else:
                self.imports[im.rsplit('.', 1)[1]] = im
        m = re.search(r'\bclass\s+\w+(?:\s*<[^{]*?>)?\s+extends\s+([\w.]+)', self.text)
        self.extends = m.group(1) if m else None
        self.decls = defaultdict(set)
        self.decl_pos = defaultdict(list)
        for m in DECL.finditer(self.text):
            t, name = m.group(1), m.group(3)
            if t in ('return', 'new', 'else', 'throw', 'case', 'package', 'import'):
                continue
            t = 'LayoutNode' if t.rsplit('.', 1)[-1] == 'LayoutNode' else t
            self.decls[name].add(t)
            self.decl_pos[name].append((m.start(), t))

        for m in VAR.finditer(self.text):
            t = m.group(2) or m.group(3)
            self.decls[m.group(1)].add(t)
            self.decl_pos[m.group(1)].append((m.start(), t))
        # var x = this.y; takes y's type (app/scene2/VillageScene: var gr = this.board)
        for m in re.finditer(r'\bvar\s+(\w+)\s*=\s*(?:this\s*\.\s*)?(\w+)\s*;', self.text):
            for t in sorted(self.decls.get(m.group(2), ())):
                self.decls[m.group(1)].add(t)
                self.decl_pos[m.group(1)].append((m.start(), t))
        # var x = a.createView(N); is a view (game/village/VillageScene: the reel's cells' node)
        for m in re.finditer(r'\bvar\s+(\w+)\s*=\s*[\w.]+\s*\.\s*createView\s*\(', self.text):
            self.decls[m.group(1)].add('LayoutNode')
            self.decl_pos[m.group(1)].append((m.start(), 'LayoutNode'))
        for v in self.decl_pos.values():
            v.sort()
        self.consts = {}
        for name, val in SHORT_LIT.findall(self.text) + CONST.findall(self.text):
            self.consts[name] = val

    def scoped(self, name, pos):
        """name for its first declaration (the field, as a rule), name#i for the i-th."""
        decls = [d for d in self.decl_pos.get(name, ()) if d[0] < pos]
        i = len(decls) - 1
        # the field, where the later declarations before pos are no views and out of scope
        # (PmScene: draw's parameter Canvas2 canvas, then the field canvas in attachCanvas)
        if i > 0 and all(t != 'LayoutNode' and not self.open_at(p, pos) for p, t in decls[1:]):
            i = 0
        return name if i <= 0 else '%s#%d' % (name, i)

    def decl_at(self, name, pos):
        """The type of the last declaration of name before pos (a local hides the others) whose
        method or block has not closed by pos (PmScene: draw's parameter canvas, then the field)."""
        before = [t for p, t in self.decl_pos.get(name, ()) if p < pos and self.open_at(p, pos)]
        return before[-1] if before else None

    def open_at(self, p, pos):
        """Whether the declaration at p is still in scope at pos: the block around it, or for a
        method's parameter the method's body, has not closed in between."""
        param = re.match(r'[^;{}=]*\)\s*(?:throws[^{;]*)?\{', self.text[p:p + 300]) is not None
        depth, opened = 0, False
        for ch in self.text[p:pos]:
            if ch == '{':
                depth, opened = depth + 1, True
            elif ch == '}':
                depth -= 1
                if depth < 0 or param and opened and depth == 0:
                    return False
        return True


class Scan:
    def __init__(self):
        self.srcs = {}
        for d, dirs, files in os.walk(SRC):
            dirs.sort()
            for f in sorted(files):
                if f.endswith('.java'):
                    p = os.path.join(d, f)
                    key = os.path.relpath(p, SRC)[:-5].replace(os.sep, '/')
                    with open(p, encoding='utf-8', errors='replace') as fh:
                        self.srcs[key] = Src(key, fh.read())
        self.by_simple = defaultdict(list)
        for k in self.srcs:
            self.by_simple[k.rsplit('/', 1)[-1]].append(k)
        self.consts = {}
        for s in self.srcs.values():
            for n, v in s.consts.items():
                self.consts.setdefault(n, v)
        self.cell_windows = defaultdict(set) # slot -> windows a list cell (TileCell) sets itself
        # union-find over view slots (class key, field or local name)
        self.parent = {}
        self.files = defaultdict(set)       # slot -> layout files N
        self.windows = defaultdict(set)     # slot -> windows
        self.lookups = defaultdict(list)    # slot -> [(layoutIndex, element type or None)]
        self.positional = defaultdict(list) # slot -> [(child position, type)]
        self.nested = defaultdict(set)      # slot -> windows shown by its IndexedElements
        self.frames = defaultdict(int)      # slot -> image frames the code reads itself
        self.loaded = set()                 # every N passed to loadScreen/createView
        self.src_loads = defaultdict(set)   # source file -> N it loads
        self.src_slots = defaultdict(set)   # source file -> slots it creates
        self.unattributed = []              # lookups whose view could not be found
        self.unresolved_args = 0
        self.presses = 0                    # pressed values found (buttons the code reacts to)
        self.src_nested = defaultdict(set)  # source file -> resourceIndex values
        self.optional = set()               # (slot, layoutIndex) the code checks for null

    # -- slots
    def find(self, s):
        self.parent.setdefault(s, s)
        while self.parent[s] != s:
            self.parent[s] = self.parent[self.parent[s]]
            s = self.parent[s]
        return s

    def union(self, a, b):
        a, b = self.find(a), self.find(b)
        if a != b:
            self.parent[b] = a
            for d in (self.files, self.windows, self.nested):
                if b in d:
                    d[a] |= d.pop(b)
            for d in (self.lookups, self.positional):
                if b in d:
                    d[a] += d.pop(b)
            if b in self.frames:
                self.frames[a] = max(self.frames[a], self.frames.pop(b))

    def expr_class(self, expr, src, pos=None):
        """The class an expression's value has, as far as the declarations tell."""
        e = expr.strip()
        if e in ('', 'this'):
            return src.key
        if e == 'super':
            return self.resolve_type(src.extends, src) if src.extends else None
        if '.' not in e and e not in src.decls and e[:1].isupper():
            return self.resolve_type(e, src)
        self.last_class = None
        if self.slot(e, src, pos) is False:
            return self.last_class
        return None

    def methods(self, cls, name, arity, depth=0):
        """(class, [(index, parameter)]) of the LayoutNode parameters of cls.name/arity, or of
        the nearest superclass that has it."""
        found = self.node_params.get((cls, name, arity))
        if found is not None or depth > 8 or cls not in self.srcs:
            return found
        s = self.srcs[cls]
        sup = self.resolve_type(s.extends, s) if s.extends else None
        return self.methods(sup, name, arity, depth + 1) if sup else None

    def link_parameters(self):
        """A view handed to a method is the same slot as the method's LayoutNode parameter."""
        self.node_params = {}
        self.edges = []     # (parameter, argument): what the method needs of its view goes to the argument
        for key, src in self.srcs.items():
            for m in PARAMS.finditer(src.text):
                params = split_args(m.group(2))
                nodes = [(i, src.scoped(p.split()[-1], m.end())) for i, p in enumerate(params)
                         if re.search(r'\bLayoutNode\s+\w+$', p.strip())]
                if nodes:
                    self.node_params[(key, m.group(1), len(params))] = (key, nodes)
        names = {n for _, n, _ in self.node_params}
        if not names:
            return
        call = re.compile(r'(?:(' + EXPR + r')\s*\.\s*)?\b(' + '|'.join(map(re.escape, sorted(names))) + r')\s*\(')
        for key, src in self.srcs.items():
            t = src.text
            for m in call.finditer(t):
                # skip the declarations themselves
                if re.search(r'(?:\bvoid|\w[\w<>\[\]]*)\s+$', t[max(0, m.start() - 40):m.start()]) and not m.group(1):
                    continue
                args = split_args(t[m.end():m.end() + closing(t, m.end() - 1)])
                cls = self.expr_class(m.group(1) or '', src, m.start())
                target = self.methods(cls, m.group(2), len(args)) if cls else None
                if not target:
                    continue
                mcls, nodes = target
                for i, p in nodes:
                    arg = args[i].strip()
                    made = re.fullmatch(EXPR + r'\s*\.\s*createView\s*\((.*)\)', arg)
                    if made:
                        n = self.value(made.group(1), src)
                        if n is not None:
                            self.files[self.find((mcls, p))].add(n)
                        continue
                    arg = re.sub(r'\s*\.\s*createCopy\s*\(\s*\)$', '', arg)
                    a = self.slot(arg, src, m.start()) if re.fullmatch(EXPR, arg) else None
                    if a:
                        self.edges.append(((mcls, p), a))

    # -- values
    def value(self, expr, src):
        e = re.sub(r'\(\s*(?:short|byte|int|char)\s*\)', '', expr).strip()
        for _ in range(3):
            e = re.sub(r'\b([A-Za-z_]\w*(?:\.[A-Za-z_]\w*)*)\b',
                       lambda m: src.consts.get(m.group(1).rsplit('.', 1)[-1],
                                                self.consts.get(m.group(1).rsplit('.', 1)[-1], m.group(1))), e)
        if not re.fullmatch(r'[\s0-9a-fA-FxX+\-*/()<>|&]+', e) or re.search(r'[g-wyzG-WYZ]', e):
            return None
        try:
            v = eval(e.replace('/', '//'), {'__builtins__': {}})
        except Exception:
            return None
        return v if isinstance(v, int) and -32768 <= v <= 65535 else None

    def values(self, expr, src, text, pos):
        """The value, or the values over the enclosing for loop when the id counts with it."""
        v = self.value(expr, src)
        if v is not None:
            return [v]
        names = set(re.findall(r'\b[A-Za-z_]\w*\b', expr)) - {'short', 'byte', 'int', 'char'}
        if len(names) != 1:
            return []
        var = names.pop()
        # a loop counted with while (int elementId = 7; while (elementId <= 26): NorveRiaScreen's reels)
        counted = list(re.finditer(r'\b(?:int|short|byte)\s+' + var + r'\s*=\s*([^;]+);\s*while\s*\(\s*' + var
                                   + r'\s*(<=?)\s*([^)]+)\)', text[max(0, pos - 3000):pos]))
        if expr.strip() == var and not counted:
            # a local given a constant before the lookup and not set again (int sID = 10; findById(sID))
            win = text[max(0, pos - 600):pos]
            sets = list(re.finditer(r'\b' + var + r'\s*(?:[-+*/|&]?=(?!=)|\+\+|--)|(?:\+\+|--)\s*' + var + r'\b', win))
            decls = list(re.finditer(r'\b(?:int|short|byte)\s+(' + var + r')\s*=\s*([^;]+);', win))
            if decls and sets and decls[-1].start(1) == sets[-1].start() and not win[:decls[-1].start()].rstrip().endswith('(') \
                    and self.value(decls[-1].group(2), src) is not None:
                return [self.value(decls[-1].group(2), src)]
            # a parameter of the method the id is looked up in (BuildingView.setInfo(..., 14, 15)):
            # its constant arguments where the file calls that method
            heads = [h for h in re.finditer(r'\b(\w+)\s*\(([^()]*)\)\s*\{', text[:pos])
                     if h.group(1) not in ('if', 'for', 'while', 'switch', 'catch', 'synchronized')]
            params = [a.split()[-1] if a.split() else '' for a in split_args(heads[-1].group(2))] if heads else []
            if var in params and heads[-1].end() + len(block(text, heads[-1].end() - 1)) > pos:
                i, out = params.index(var), []
                for c in re.finditer(r'(?:(?<![\w.])|(?<=\bthis\.))' + heads[-1].group(1) + r'\s*\(([^()]*(?:\([^()]*\)[^()]*)*)\)\s*;', text):
                    args = split_args(c.group(1))
                    v = self.value(args[i], src) if len(args) == len(params) else None
                    if v is not None and v not in out:
                        out.append(v)
                if out:
                    return out
        loops = list(re.finditer(r'for\s*\(\s*(?:int|short|byte)\s+' + var + r'\s*=\s*([^;]+);\s*' + var
                                 + r'\s*(<=?)\s*([^;]+);', text[max(0, pos - 3000):pos])) or counted
        if not loops:
            return []
        a, op, b = loops[-1].groups()
        a, b = self.value(a, src), RUN_COUNTS.get((src.key, b.strip()), self.value(b, src))
        if a is None or b is None or not 0 < b + (op == '<=') - a <= 64:
            return []
        out = [self.value(re.sub(r'\b' + var + r'\b', str(i), expr), src) for i in range(a, b + (op == '<='))]
        return [x for x in out if x is not None]

    def cases(self, text, i, src):
        """(label expression, position) of the cases of the switch whose block opens at text[i],
        not those of switches nested in it."""
        body, out, depth = block(text, i), [], 0
        marks = {m.start(): m for m in CASE.finditer(body)}
        for j, ch in enumerate(body):
            depth += ch == '{'
            depth -= ch == '}'
            if depth == 1 and j in marks:
                out += [(e, i + j) for e in split_args(marks[j].group(1))]
        return out

    def pressed(self, t, m, src):
        """(value, constant name, position) of each value the code compares the result of
        view.renderFrame() at m with: the cases of a switch on it, `== c`, `!= c`, also where the
        result is kept in a local or a field first (within the local's block, or the class)."""
        exprs = []
        before, after = t[max(0, m.start() - 200):m.start()], t[m.end():m.end() + 200]
        opened = re.match(r'\s*\)\s*\{', after)
        if re.search(r'\bswitch\s*\(\s*$', before) and opened:
            exprs += self.cases(t, m.end() + opened.end() - 1, src)
        c = re.match(r'\s*[!=]=\s*' + COMPARED, after) or re.search(COMPARED + r'\s*[!=]=\s*$', before)
        if c:
            exprs.append((c.group(1), m.start()))
        kept = re.search(r'(?<![\w.])(this\s*\.\s*)?(\w+)\s*=\s*(?:\(\s*\w+\s*\)\s*)?$', before)
        if kept and kept.group(2) not in ('return', 'case'):
            name = kept.group(2)
            # a local: the block of its nearest declaration that holds this call; a field: the file
            start, end = 0, len(t)
            if not kept.group(1):
                decls = re.finditer(r'\b(?:int|short|byte|long|var)\s+' + name + r'\s*(?=[=;,)])', t[:m.start()])
                for d in reversed(list(decls)):
                    depth, j = 0, d.start()
                    while j > 0 and depth >= 0:
                        j -= 1
                        depth += (t[j] == '}') - (t[j] == '{')
                    if depth < 0 and j + len(block(t, j)) > m.start():
                        start, end = j, j + len(block(t, j))
                        break
            text = t[start:end]
            var = r'(?:\bthis\s*\.\s*|(?<![\w.]))' + re.escape(name) + r'\b'
            for s in re.finditer(r'\bswitch\s*\(\s*' + var + r'\s*\)\s*\{', text):
                exprs += self.cases(t, start + s.end() - 1, src)
            for s in re.finditer(var + r'\s*[!=]=\s*' + COMPARED + '|' + COMPARED + r'\s*[!=]=\s*' + var, text):
                exprs.append((s.group(1) or s.group(2), start + s.start()))
            handed = self.handed(t, text, start, var, src)
        else:
            handed = []
        out = list(handed)
        for e, at in exprs:
            named = e.strip().rsplit('.', 1)[-1]
            for v in self.values(e, src, t, at):
                if 0 < v:
                    out.append((v, named if re.fullmatch(r'[A-Za-z_]\w*', named) else None, at))
        return out

    def handed(self, t, text, start, var, src):
        """(value, None, position) of each value a handler compares the kept result with when it is
        handed on in an event's field (event.value = id; commands.onComplete(event), GameHud): the
        cases of the handler's switch on that field in its onComplete, under the case of the mode
        the handler is bound to (commands.bind(this, 0) setting this.mode, its switch's field)."""
        out = []
        for s in re.finditer(r'(?<![\w.])(\w+)\s*\.\s*(\w+)\s*=\s*' + var + r'\s*;', text):
            event, fld = s.group(1), s.group(2)
            for c in re.finditer(r'(' + EXPR + r')\s*\.\s*onComplete\s*\(\s*' + event + r'\s*\)', text):
                cls = self.expr_class(c.group(1), src, start + c.start())
                h = self.srcs.get(cls)
                on = re.search(r'\bonComplete\s*\([^()]*\)\s*\{', h.text) if h else None
                if not on:
                    continue
                ht, at = h.text, start + c.start()
                body_at = on.end() - 1
                body = block(ht, body_at)
                # the mode: a switch on a field of the handler that a method of it sets from a
                # parameter, called on the handler with a constant in the caller's file
                outer, mode = [], None
                sw = re.search(r'\bswitch\s*\(\s*(?:this\s*\.\s*)?(\w+)\s*\)\s*\{', body)
                if sw:
                    outer = self.cases(ht, body_at + sw.end() - 1, h)
                    for m in re.finditer(r'\b(\w+)\s*\(([^()]*)\)\s*\{', ht):
                        params = [p.split()[-1] for p in split_args(m.group(2)) if p.split()]
                        setter = re.search(r'\bthis\s*\.\s*' + sw.group(1) + r'\s*=\s*(\w+)\s*;', block(ht, m.end() - 1))
                        if setter and setter.group(1) in params:
                            i = params.index(setter.group(1))
                            call = re.search(re.escape(c.group(1)).replace(r'\ ', r'\s*') + r'\s*\.\s*' + m.group(1) + r'\s*\(', t)
                            if call:
                                args = split_args(t[call.end():call.end() + closing(t, call.end() - 1)])
                                mode = self.value(args[i], src) if i < len(args) else None
                for m in re.finditer(r'\bswitch\s*\(\s*\w+\s*\.\s*' + fld + r'\s*\)\s*\{', body):
                    under = [e for e, p in outer if p < body_at + m.start()]
                    if mode is not None and outer and (not under or self.value(under[-1], h) != mode):
                        continue
                    for e, _ in self.cases(ht, body_at + m.end() - 1, h):
                        v = self.value(e, h)
                        if v is not None and 0 < v:
                            out.append((v, None, at))
        return out

    def case_window(self, text, pos, slot, src):
        """The window a lookup is made for when it sits under `case r:` of a
        `switch (view.resourceId)` on the same view, else None."""
        before = text[max(0, pos - 6000):pos]
        for m in reversed(list(SWITCH.finditer(before))):
            rest = before[m.end():]
            depth = 1
            for ch in rest:
                depth += (ch == '{') - (ch == '}')
                if depth == 0:
                    break
            if depth == 0:
                continue        # that switch is closed already
            if self.slot(m.group(1), src, pos - len(before) + m.start()) != slot:
                return None
            cases = list(re.finditer(r'\bcase\s+([^:]+):', rest))
            return self.value(cases[-1].group(1), src) if cases else None
        return None

    def set_window(self, text, pos, slot, src):
        """The window a lookup is made for when `view.resourceId = r;` comes before it in the same
        block (no block closes in between), else None."""
        before = text[max(0, pos - 1500):pos]
        for m in reversed(list(SET_RESID.finditer(before))):
            between = before[m.end():]
            depth = 0
            for ch in between:
                depth += (ch == '{') - (ch == '}')
                if depth < 0:
                    break
            if depth < 0:
                return None     # its block closed before the lookup (`} else {`, `}  if (...) {`)
            if self.slot(m.group(1), src, pos - len(before) + m.start()) == slot:
                v = self.value(m.group(2), src)
                if v is None:
                    # a local given a constant just before (PmScene: int resourceId = BASE_ID + 1)
                    vs = self.values(re.sub(r'\(\s*(?:short|byte|int)\s*\)', '', m.group(2)), src, text,
                                     pos - len(before) + m.start())
                    v = vs[0] if len(vs) == 1 else None
                return v if v is not None and 0 <= v < 4096 else None
        return None

    # -- types
    def positions(self, arg, src, before):
        """The child positions an argument names: a constant, or the range of the loop that
        counts it (for (int i = a; i < b; ++i) ... getChild(i), getChild(i + 8))."""
        p = self.value(arg, src)
        if p is not None:
            return [p] if 0 <= p < 64 else []
        # the loop variable, maybe with a constant added (getChild(i + 8))
        m = re.fullmatch(r'\s*(\w+)\s*(?:([+-])\s*(\w+))?\s*', arg)
        shift = self.value(m.group(3), src) if m and m.group(3) else 0
        if not m or shift is None:
            return []
        shift = -shift if m.group(2) == '-' else shift
        # also counted from a start set just before (k = 0; for (; k < 16; k++): the mass fight's bracket)
        loops = list(re.finditer(r'\bfor\s*\(\s*int\s+' + re.escape(m.group(1)) +
                                 r'\s*=\s*(\w+)\s*;\s*\w+\s*(<=?)\s*(\w+)\s*;', before[-600:])) + \
            list(re.finditer(r'\b' + re.escape(m.group(1)) + r'\s*=\s*(\w+)\s*;\s*for\s*\(\s*;\s*\w+\s*(<=?)\s*(\w+)\s*;',
                             before[-600:]))
        loops.sort(key=lambda l: l.start())
        if not loops:
            return []
        lo, op, hi = loops[-1].groups()
        lo, hi = self.value(lo, src), self.value(hi, src)
        if lo is None or hi is None:
            return []
        return [p + shift for p in range(lo, hi + (1 if op == '<=' else 0)) if 0 <= p + shift < 64]

    def resolve_type(self, t, src):
        t = t.strip()
        if '.' in t:
            k = t.replace('.', '/')
            if k in self.srcs:
                return k
            t = t.rsplit('.', 1)[1]
        if t in src.imports:
            k = src.imports[t].replace('.', '/')
            return k if k in self.srcs else None
        k = (src.package.replace('.', '/') + '/' + t).lstrip('/')
        if k in self.srcs:
            return k
        for w in src.wild:
            k = w.replace('.', '/') + '/' + t
            if k in self.srcs:
                return k
        cands = self.by_simple.get(t, [])
        return cands[0] if len(cands) == 1 else None

    def field(self, cls, name, depth=0):
        """(declaring class, type string) of field `name` in cls or its superclasses."""
        s = self.srcs.get(cls)
        if s is None or depth > 8:
            return None
        if name in s.decls:
            ts = s.decls[name]
            return cls, ('LayoutNode' if 'LayoutNode' in ts else sorted(ts)[0])
        if s.extends:
            sup = self.resolve_type(s.extends, s)
            if sup:
                return self.field(sup, name, depth + 1)
        return None

    def slot(self, expr, src, pos=None):
        """The view slot an expression names, or None if it is no LayoutNode or can't be told."""
        toks = [re.sub(r'\s*\[.*', '', t).strip() for t in re.split(r'\s*\.\s*(?![^\[]*\])', expr)]
        toks = [t for t in toks if t]
        if not toks:
            return None
        cls = src.key
        this = toks[0] == 'this'
        if this:
            toks = toks[1:]
            if not toks:
                return None
            f = self.field(cls, toks[0])
        else:
            f = self.field(cls, toks[0])
            if f is not None and pos is not None and len(src.decls.get(toks[0], ())) > 1:
                t = src.decl_at(toks[0], pos)
                if t:
                    f = (cls, t)
            if f is None:
                k = self.resolve_type(toks[0], src) if toks[0][:1].isupper() else None
                if k is None:
                    return self.fallback(toks[-1])
                cls, toks = k, toks[1:]
                if not toks:
                    return None
                f = self.field(cls, toks[0])
        for i, t in enumerate(toks):
            if i > 0:
                f = self.field(cls, t)
            if f is None:
                return self.fallback(toks[-1])
            decl, typ = f
            if i == len(toks) - 1:
                if typ == 'LayoutNode':
                    if len(toks) == 1 and not this and pos is not None and decl == src.key:
                        # a local or parameter that shares its name with other declarations
                        return decl, src.scoped(t, pos)
                    return decl, t
                self.last_class = self.resolve_type(typ, self.srcs[decl])
                return False
            nxt = self.resolve_type(typ, self.srcs[decl])
            if nxt is None:
                return self.fallback(toks[-1])
            cls = nxt
        return None

    def fallback(self, name):
        """A LayoutNode field of that name declared in exactly one class."""
        if not hasattr(self, 'node_names'):
            self.node_names = defaultdict(list)
            for k, s in self.srcs.items():
                for n, ts in s.decls.items():
                    if 'LayoutNode' in ts:
                        self.node_names[n].append(k)
        hits = self.node_names.get(name, [])
        return (hits[0], name) if len(hits) == 1 else None

    # -- the scan
    def run(self):
        # views made by createCopy: a copy shows window 0 (LayoutNode.createCopy keeps no resourceId)
        copies = set()
        # the views copied, and the views a resourceId is set on (each under its own name)
        copied, set_on = set(), set()
        for key, src in self.srcs.items():
            t = src.text
            if 'loadScreen' not in t and 'createView' not in t and 'findById' not in t \
                    and 'computeRect' not in t and 'resourceId' not in t and 'getChild' not in t \
                    and 'renderFrame' not in t:
                continue
            for m in LOAD.finditer(t):
                n = self.value(m.group(1), src)
                if n is not None:
                    self.loaded.add(n)
                    self.src_loads[key].add(n)
            for m in CREATE_ANY.finditer(t):
                n = self.value(m.group(1), src)
                if n is not None:
                    self.loaded.add(n)
                    self.src_loads[key].add(n)
            for m in CREATE.finditer(t):
                n = self.value(m.group(2), src)
                s = self.slot(m.group(1), src, m.start())
                if s and n is not None:
                    self.files[self.find(s)].add(n)
                    self.src_slots[key].add(s)
            for m in ALIAS.finditer(t):
                a, b = self.slot(m.group(1), src, m.start()), self.slot(m.group(2), src, m.start())
                if a and b:
                    self.union(a, b)
                    if 'createCopy' in m.group(0):
                        copies.add(a)
                        copied.add(b)
        # widgets whose findById(id) returns view.computeRect(id)
        self.delegates = {}
        for key, src in self.srcs.items():
            for m in DELEGATE.finditer(src.text):
                r = re.search(r'return\s+(' + EXPR + r')\s*\.\s*computeRect\s*\(\s*' + m.group(1) + r'\s*\)', m.group(2))
                s = self.slot(r.group(1), src) if r else None
                if s:
                    self.delegates[key] = s
        self.link_parameters()
        # windows and lookups once the slots are joined
        for key, src in self.srcs.items():
            t = src.text
            for m in RESID.finditer(t):
                s = self.slot(m.group(1), src, m.start())
                v = self.value(m.group(3), src)
                if s and m.group(2) == '=':
                    set_on.add(s)
                if s and v is not None and 0 <= v < 4096:
                    # a bound (resourceId < 6, then ++resourceId) lets it count up to the bound
                    self.windows[self.find(s)].update(range(v + 1) if m.group(2)[0] == '<' else [v])
                    if m.group(2) == '=' and re.search(r'\bextends\s+(?:[\w.]+\.)?TileCell\b', t):
                        self.cell_windows[self.find(s)].add(v)
            for m in RESIDX.finditer(t):
                v = self.value(m.group(2), src)
                if v is not None and 0 <= v < 4096:
                    self.src_nested[key].add(v)
            for m in IDX_VAR.finditer(t):
                s = self.slot(m.group(2), src, m.start())
                if s:
                    for m2 in re.finditer(r'\b' + re.escape(m.group(1)) + r'\s*\.\s*resourceIndex\s*=(?!=)\s*([^;]+);', t):
                        v = self.value(m2.group(1), src)
                        if v is not None and 0 <= v < 4096:
                            self.nested[self.find(s)].add(v)
            for m in LOOKUP.finditer(t):
                before = t[max(0, m.start() - 160):m.start()]
                cast = CAST_BEFORE.search(before)
                typ = cast.group(1) if cast else None
                # the name the element is kept under (okButton = (GroupElement) ...) is its caption
                named = re.search(r'([A-Za-z_]\w*)\s*=\s*\(?\s*$', before[:cast.start()] if cast else before)
                if typ is not None and typ not in TYPES:
                    typ = None
                self.last_class = None
                s = self.slot(m.group(1), src, m.start())
                if s is False and m.group(2) == 'findById' and self.last_class in self.delegates:
                    # a widget's findById(id) that answers with its view's computeRect(id)
                    s = self.delegates[self.last_class]
                ks = self.values(m.group(3), src, t, m.start())
                if not ks:
                    if s or typ:
                        self.unresolved_args += 1
                    continue
                k = ks[0]
                if s:
                    w = self.case_window(t, m.start(), s, src)
                    if w is None:
                        w = self.set_window(t, m.start(), s, src)
                    # x = (Type) view.findById(k); if (x != null): the layout may lack it
                    if named and re.search(r'^[^;]*;\s*(?:\w[^;{}]*;\s*)*?if\s*\(\s*' + re.escape(named.group(1))
                                           + r'\s*!=\s*null\s*\)', t[m.end():m.end() + 400]):
                        self.optional.update((s, k) for k in ks)
                    for k in ks:
                        self.lookups[self.find(s)].append((k, typ, w, named.group(1) if named else None))
                        if s in copies and w != 0:
                            # the window was set on the original; the copy itself shows window 0
                            self.lookups[self.find(s)].append((k, typ, 0, named.group(1) if named else None))
                elif typ is not None or s is None and (self.src_loads.get(key) or self.src_slots.get(key)):
                    # a cast to an element class, or a view of unknown type in a file that loads
                    self.unattributed.append((key, m.group(1), k, typ))
            # buttons: the values the code compares view.renderFrame() with (the layoutIndex of the
            # pressed element), in the window the view shows where it is called or compared
            for m in PRESS.finditer(t):
                s = self.slot(m.group(1), src, m.start())
                if not s:
                    continue
                for k, name, at in self.pressed(t, m, src):
                    w = None
                    for p in (at, m.start()):
                        if w is None:
                            w = self.case_window(t, p, s, src)
                        if w is None:
                            w = self.set_window(t, p, s, src)
                    self.lookups[self.find(s)].append((k, 'press', w, name))
                    self.presses += 1
            for m in FRAMES.finditer(t):
                s = self.slot(m.group(1), src, m.start())
                f = self.value(m.group(2), src)
                if s and f is not None and 0 <= f < 128:
                    r = self.find(s)
                    self.frames[r] = max(self.frames[r], f + 1)
            # a copied view (LayoutNode.createCopy -> UiFile.copy) copies the file's frame list,
            # which the reader makes only for a file with frames: such files get one
            for m in COPIED.finditer(t):
                s = self.slot(m.group(1), src, m.start())
                if s:
                    r = self.find(s)
                    self.frames[r] = max(self.frames[r], 1)
            # UiWindow w = view.runTasks(); ... (Type) w.getChild(p)
            for m in WINDOW_VAR.finditer(t):
                s = self.slot(m.group(2), src, m.start())
                if not s:
                    continue
                for m2 in re.finditer(CHILD_AT % re.escape(m.group(1)), t[m.end():m.end() + 4000]):
                    if m2.group(1) not in TYPES:
                        continue
                    for p in self.positions(m2.group(2), src, t[:m.end() + m2.start()]):
                        self.positional[self.find(s)].append((p, m2.group(1)))
            for m in POSITIONAL.finditer(t):
                start, expr = m.start(), m.group(1)
                # ((Type) x).field.runTasks().getChild(p): the field as the cast's class holds it
                outer = CAST_OUTER.search(t[max(0, start - 200):start])
                if outer:
                    start, expr = start - len(outer.group(0)), outer.group(1) + '.' + expr
                cast = CAST_BEFORE.search(t[max(0, start - 60):start])
                p = self.value(m.group(2), src)
                s = self.slot(expr, src, start)
                if cast and cast.group(1) in TYPES and p is not None and s:
                    self.positional[self.find(s)].append((p, cast.group(1)))
        # a copied view that nothing sets a window on shows window 0, whatever its copy is set to
        for b in copied - set_on:
            self.windows[self.find(b)].add(0)
        # a lookup whose view can't be told goes to every view its file creates, else to the
        # layout files its file loads
        for key, expr, k, typ in self.unattributed[:]:
            slots = {self.find(s) for s in self.src_slots.get(key, ())}
            if slots:
                for s in slots:
                    self.lookups[s].append((k, typ, None, None))
                self.unattributed.remove((key, expr, k, typ))
            elif self.src_loads.get(key):
                s = (key, '*')
                self.files[self.find(s)].update(self.src_loads[key])
                self.lookups[self.find(s)].append((k, typ, None, None))
                self.unattributed.remove((key, expr, k, typ))
        # slots whose layout file is not known: take the files their class loads
        for s in list(self.lookups):
            r = self.find(s)
            if not self.files[r]:
                cls = s[0]
                if self.src_loads.get(cls):
                    self.files[r].update(self.src_loads[cls])
        return self

    def layouts(self):
        """N -> {window: {layoutIndex: Counter(types)}}, N -> positional, N -> nested windows."""
        out = {n: defaultdict(dict) for n in self.loaded}
        pos = defaultdict(lambda: defaultdict(dict))
        nested = defaultdict(set)
        frames = defaultdict(int)
        roots = {self.find(s) for s in list(self.parent) + list(self.files) + list(self.lookups)}
        into = defaultdict(set)
        for p, a in getattr(self, 'edges', ()):
            if self.find(p) != self.find(a):
                into[self.find(a)].add(self.find(p))
        for r in sorted(roots):
            # this view's own needs, and those of every method parameter it is handed to
            todo, seen = [r], {r}
            while todo:
                for q in into.get(todo.pop(), ()):
                    if q not in seen:
                        seen.add(q)
                        todo.append(q)
            for q in seen - {r}:
                self.windows[r] |= self.windows[q]
                self.lookups[r] = self.lookups[r] + self.lookups[q]
                self.positional[r] = self.positional[r] + self.positional[q]
                self.nested[r] |= self.nested[q]
                self.frames[r] = max(self.frames[r], self.frames[q])
                self.cell_windows[r] |= self.cell_windows[q]
        # the windows of views that list cells (classes extending TileCell) bind: a grid or list
        # counts how many cells of the window's size fit its area, so they get a cell's size
        # (CELL), unless a view that is no cell shows the same window
        members = defaultdict(set)
        for sl in list(self.parent) + list(self.files) + list(self.lookups):
            members[self.find(sl)].add(sl)
        cell_classes = {k for k, sc in self.srcs.items() if re.search(r'\bextends\s+(?:[\w.]+\.)?TileCell\b', sc.text)}
        self.cells, shown = set(), set()
        for r in sorted(roots):
            is_cell = any(isinstance(sl, tuple) and sl[0] in cell_classes for sl in members[r])
            for n in self.files[r]:
                for w in (self.windows[r] or {0}):
                    (self.cells if is_cell else shown).add((n, w))
        self.cells -= shown
        # and the windows a list cell sets itself (resourceId = N in a TileCell)
        for r in sorted(roots):
            for n in self.files[r]:
                self.cells.update((n, w) for w in self.cell_windows[r])
        covered = set()
        for r in sorted(roots):
            if self.files[r]:
                covered |= {self.find(p) for p, a in getattr(self, 'edges', ()) if self.find(a) == r}
        self.captions = defaultdict(Counter)
        self.lost = sum(len(self.lookups[r]) for r in roots if self.lookups[r] and not self.files[r]
                        and r not in covered)
        for r in sorted(roots):
            files = self.files[r]
            wins = self.windows[r] or {0}
            for n in files:
                self.loaded.add(n)
                out.setdefault(n, defaultdict(dict))
                # every window the view shows is in the file, one with nothing looked up in it too
                # (GameDialog's overlay shows window 9 of ui89); elements reached by child
                # position stand in each of them
                for w in wins:
                    out[n][w]
                for k, typ, win, name in self.lookups[r]:
                    # win None: whichever window the view shows
                    for w in (wins if win is None else [win]):
                        if typ == 'press' and win is None and k in UNPRESSED.get((n, w), ()):
                            continue
                        out[n][w].setdefault(k, Counter())[typ] += 1
                        if name:
                            self.captions[(n, w, k)][name] += 1
                for p, typ in self.positional[r]:
                    pos[n]['*'][p] = typ     # whichever window the view shows
                    # and the type this view needs in the windows it shows (ui148's child 0 is
                    # BattleState's guild frame in window 1 and BannerPanel's text in window 12)
                    for w in self.windows[r]:
                        pos[n][w][p] = typ
                nested[n].update(self.nested[r])
                frames[n] = max(frames[n], self.frames[r])
        for key, vals in self.src_nested.items():
            for n in self.src_loads.get(key, ()):
                nested[n].update(vals)
        # an element the code checks for null after its lookup is one the layout has only in a
        # nested window: the last one the view's IndexedElements show (BattleState's guild
        # elements 2 and 11 of ui148 lie in window 94, which the guild frame shows only for a
        # guild, and are missing under window 93); its presses and other lookups in the windows
        # the view shows go with it
        for s, k in sorted(self.optional, key=str):
            r = self.find(s)
            if not self.nested[r]:
                continue
            top = max(self.nested[r])
            for n in self.files[r]:
                for w in (self.windows[r] or {0}):
                    if w != top and k in out[n].get(w, {}):
                        out[n][top].setdefault(k, Counter()).update(out[n][w].pop(k))
                        if (n, w, k) in self.captions:
                            self.captions[(n, top, k)].update(self.captions.pop((n, w, k)))
        return out, pos, nested, frames


# ---------------------------------------------------------------- writing

def u8(v):
    return struct.pack('>B', v & 0xFF)


def s16(v):
    return struct.pack('>H', v & 0xFFFF)


def s32(v):
    return struct.pack('>I', v & 0xFFFFFFFF)


def text(s):
    b = s.encode('utf-8')
    return s16(len(b)) + b


def argb(c):
    return bytes([(c >> 24) & 0xFF, (c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF])


def anchored(x, y, w, h):
    # flags 0x11: both axes anchored, absolute; align 0; x, width, y, height
    return u8(0x11) + u8(0) + s16(x) + s16(w) + s16(y) + s16(h)



def stretched():
    # flags 0: both axes stretched with insets 0, i.e. the element fills its parent
    return u8(0) + s16(0) + s16(0) + s16(0) + s16(0)


def element(typ, index, layout, pos, up, down, empty, word=''):
    b = u8(typ) + u8(1) + s32(index) + layout
    if typ == 0:
        pass
    elif typ == 1:
        b += argb(0xFF404040)
    elif typ in (2, 3):
        b += argb(WHITE) + u8(1)
    elif typ == 4:
        b += u8(BANK) + s16(0) + u8(0) + u8(0)
    elif typ == 5:
        b += u8(BANK) + s16(0) + u8(0)
    elif typ == 6:
        b += text('') + u8(0) + u8(0)
    elif typ == 7:
        b += s16(0) + u8(0) + u8(0)
    elif typ == 9:
        b += s16(empty)
    elif typ == 10:
        # link kind 0, push button, has states, no key flags; windows: default/state1 (pressed)/
        # state2/state3 (stateless), state4/5 equal to the default so nothing more is drawn;
        # keypad links all point at the button itself
        b += u8(0) + u8(0) + u8(1) + s32(0)
        b += s16(up) + s16(down) + s16(up) + s16(down) + s16(up) + s16(up)
        b += s16(pos) * 4
        b += text(word or str(index)) + u8(0) + u8(3) + s16(FONT_SIZE)
        b += (argb(WHITE) + argb(BLACK)) * 4
    elif typ == 11:
        b += text('') + u8(0) + u8(2) + s16(FONT_SIZE) + argb(WHITE) + argb(BLACK) + u8(0)
    elif typ == 12:
        b += u8(BANK) + s16(0) + u8(0) + u8(0)
    elif typ == 13:
        b += u8(BANK) + s16(0) + u8(0) + u8(0)
    elif typ == 14:
        b += text('') + u8(0) + u8(0) + u8(0) + u8(0)
    elif typ == 19:
        b += text('') + u8(0) + u8(0) + s16(FONT_SIZE) + argb(WHITE) + argb(BLACK) + s16(-1)
    elif typ == 20:
        b += u8(BANK) + s16(0) + u8(0) + s16(0) + s16(0) + s16(TILE) + s16(TILE)
    else:
        raise ValueError(typ)
    return b


def choose(counter):
    specific = Counter({t: c for t, c in counter.items() if t not in (None, 'LayoutElement', 'press')})
    if not specific:
        # an element the code only presses is a button
        return (TYPES['GroupElement'] if 'press' in counter else 0), False
    top = sorted(specific.items(), key=lambda tc: (-tc[1], tc[0]))
    return TYPES[top[0][0]], len(top) > 1


def window(w, h, elements):
    return u8(0) + s16(w) + s16(h) + s16(len(elements)) + b''.join(elements)


STOP_WORDS = {'btn', 'button', 'group', 'this', 'layer', 'element', 'elem', 'el', 'view', 'node',
              'item', 'ge', 'g', 'tmp', 'temp', 'var', 'obj', 'result', 'found', 'target'}


def caption(name, k):
    """A button's word: the name the code keeps it under, in words (okButton -> ok), else its id."""
    if not name:
        return str(k)
    words = re.findall(r'[A-Z]?[a-z]+|[A-Z]+(?![a-z])|\d+', name)
    words = [w.lower() for w in words if w.lower() not in STOP_WORDS]
    return ' '.join(words[:3]) if any(not w.isdigit() for w in words) else str(k)


CELL = (56, 40)   # the size of a window a list cell binds (Scan.cells): narrow lists keep a column


def build(n, wins, pos, nested, frames=0, captions=None, cells=()):
    """Bytes of ui<n>.ui and the list of type conflicts."""
    conflicts = []
    top = max(list(wins) + [w for w in pos if w != '*'] + list(nested) + [0])
    up, down, empty = top + 1, top + 2, top + 3
    needs_font = False
    screens = []
    for w in range(top + 1):
        plan = []
        # an area the code only measures (computeRect, type 0) is not shown: shown, an element
        # with an index reports a press on it (UiWindow.handleRelease) and takes it from the list
        # or button the code lays there (the crop page's tabs and rows on ui21's areas 20 and 9)
        marks = set()
        # elements the code reaches by child position come first, in their positions
        at = dict(pos.get('*', {}))
        at.update(pos.get(w, {}))
        for p in range(max(at) + 1 if at else 0):
            plan.append((900 + p, TYPES[at[p]] if p in at else 0))
        # the buttons first: they stay on the top row when a window is made smaller than the
        # design size to fit its text (GameDialog, layout 89, shrinks to its message)
        for k, counter in sorted(wins.get(w, {}).items(), key=lambda kc: ('press' not in kc[1], kc[0])):
            typ, clash = choose(counter)
            if clash:
                conflicts.append((n, w, k, dict(counter)))
            plan.append((k, typ))
            if typ == 0 and 'press' not in counter:
                marks.add(k)
        count = len(plan)
        names = {}
        for k, _ in plan:
            c = (captions or {}).get((n, w, k))
            names[k] = caption(sorted(c.items(), key=lambda nc: (-nc[1], nc[0]))[0][0] if c else None, k)
        els = []
        ww, wh = CELL if (n, w) in cells else ROW.get((n, w), FIT.get((n, w), (WIDTH, HEIGHT)))
        if count and (n in CORNER or (n, w) in CORNER):
            # small buttons in a row in the bottom right corner
            cw, ch = CORNER.get(n) or CORNER[(n, w)]
            for i, (k, typ) in enumerate(plan):
                x, y = WIDTH - (count - i) * cw, HEIGHT - ch
                els.append(element(typ, k, anchored(x + 1, y + 1, cw - 2, ch - 2), i, up, down, empty,
                                   names[k]))
                needs_font |= typ in FONT_TYPES
        elif count:
            bx, by, bw, bh = BLOCK.get((n, w), (0, 0, ww, wh))
            cols = max(1, math.ceil(math.sqrt(count * bw / bh)))
            rows = math.ceil(count / cols)
            cw, ch = bw // cols, bh // rows
            for i, (k, typ) in enumerate(plan):
                x, y = bx + (i % cols) * cw, by + (i // cols) * ch
                place = anchored(x + 1, y + 1, cw - 2, ch - 2)
                if (n, w, k) in SPAN:
                    place = anchored(*SPAN[(n, w, k)])
                els.append(element(typ, k, place, i, up, down, empty, names[k]))
                if k in marks:
                    els[-1] = els[-1][:1] + u8(0) + els[-1][2:]
                needs_font |= typ in FONT_TYPES
        screens.append(window(ww, wh, els))
    fill = lambda c: u8(1) + u8(1) + s32(-1) + stretched() + argb(c)
    screens.append(window(80, 32, [fill(BUTTON_UP)]))
    screens.append(window(80, 32, [fill(BUTTON_DOWN)]))
    screens.append(window(WIDTH, HEIGHT, []))
    # each frame: images 0..BANK_TILES-1 of the placeholder bank, as one run; frames are needed
    # by the number fonts of TextLayer/LabelLayer (frame 0) and where the code reads getFrames(f)
    frames = max(frames, 1 if needs_font else 0)
    head = u8(frames) + (u8(BANK) + u8(BANK_TILES) + s16(0) + u8(BANK_TILES)) * frames
    return head + s16(len(screens)) + b''.join(screens), conflicts


def png(w, h, rgb):
    raw = b''.join(b'\x00' + bytes(rgb) * w for _ in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xFFFFFFFF)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def bank_info():
    b = s16(1) + s16(TILE) + s16(TILE) + s16(BANK_TILES)
    for _ in range(BANK_TILES):
        b += s16(0) + u8(1) + s16(0) + s16(0) + s16(TILE) + s16(TILE)
    return b


def table(entries):
    """A .pak container (ResourceTable.parseStream): count, count+1 offsets, the entries with every
    byte stored plus 2*count+1."""
    sec = 2 * len(entries) + 1
    offs, at = [], 0
    for e in entries:
        offs.append(at)
        at += len(e)
    offs.append(at)
    body = b''.join(bytes((x + sec) & 0xFF for x in e) for e in entries)
    return s16(len(entries)) + b''.join(s32(o) for o in offs) + body


def bits(*widths):
    """A BitLayout with one group per field: total bits, one field (target index, width)."""
    return u8(len(widths)) + b''.join(u8(w) + u8(1) + u8(i) + u8(w) for i, w in enumerate(widths))


def sprite_header(count):
    """SpriteHeader: count, paramA (a frame's part count is one byte), paramB..E (part fields are
    8 bits), paramF, paramG (layer part x, y are 16 bits), paramH, paramI (mask counts and bytes are
    one byte), paramJ..paramAA unused; then the bit layouts of sections A (image runs), B (counts),
    C (frame parts), D (layers), E (layer parts), one group per field."""
    header = u8(count) + bytes([1, 8, 8, 8, 8, 16, 16, 1, 1]) + bytes(18)
    return header + bits(8, 8, 8) + bits(*[8] * 10) + bits(*[8] * 7) + bits(8, 8) + bits(8, 16, 16, 8)


def sprite_data(bank, parts=1, anims=1, height=0, spread=0, top=0, frames=()):
    """SpriteFile.parseData: `anims` animations of one frame drawing image 0 of `bank` at 0,0
    (animation i of `frames[i]` frames, where given, each the same); the frame has `parts` boxes
    (Sprite.frameList: the same box each, or box i `spread * i` further right; all `top` lower)."""
    # counts: flags, trackCount, trackFlags, blockCount, extraCount, extraLayerCount, frameCount 1,
    # imageCount 1, layerCount 1, maskCount (animations)
    data = bytes([0, 0, 0, 0, 0, 0, 1, 1, 1, anims])
    data += u8(parts) + b''.join(bytes([0, spread * i, top, TILE, TILE, height, 0]) for i in range(parts))  # frame 0: its parts' boxes
    data += bytes([bank, 0, 1])                           # images: bank, from 0, one
    data += bytes([0, 1]) + u8(0) + s16(0) + s16(0) + u8(0)  # layer 0: one part, image 0 at 0,0
    for i in range(anims):                                # each animation: its frames, layer 0
        n = frames[i] if i < len(frames) else 1
        data += u8(n) + u8(0) * n
    return data


def sprite_pak(rgb, parts=1, anims=1, height=0, spread=0, top=0, frames=()):
    """The plainest sprite pak (SpriteFile.loadFromReader): header, data, its own tile table and
    atlas; the data's images are bank 0, the pak's own pool."""
    tiles = s16(1) + s16(TILE) + s16(TILE) + s16(1) + s16(0) + u8(1) + s16(0) * 2 + s16(TILE) * 2
    return table([sprite_header(1), sprite_data(0, parts, anims, height, spread, top, frames), tiles, png(TILE, TILE, rgb)])


# ---------------------------------------------------------------- reading back (the Java order)

class Reader:
    def __init__(self, data, name):
        self.d, self.p, self.name = data, 0, name

    def take(self, n):
        if self.p + n > len(self.d):
            raise ValueError('%s: read past the end at %d' % (self.name, self.p))
        b = self.d[self.p:self.p + n]
        self.p += n
        return b

    def byte(self):
        return struct.unpack('>b', self.take(1))[0]

    def short(self):
        return struct.unpack('>h', self.take(2))[0]

    def ushort(self):
        return struct.unpack('>H', self.take(2))[0]

    def int(self):
        return struct.unpack('>i', self.take(4))[0]

    def text(self):
        n = self.short()
        return self.take(n).decode('utf-8') if n > 0 else ''


def read_layout(r):
    flags = r.byte() & 0xFF
    if flags & 0x11:
        r.byte()                                # align, only when an axis is anchored
    out = []
    for anchor in (flags & 1, flags & 16):
        out.append(r.short())                   # offset, or left/top inset
        out.append(r.ushort() if anchor else r.short())  # size, or right/bottom inset
    return out


def read_ui(data, name, banks):
    r = Reader(data, name)
    frames = r.byte()
    for _ in range(max(frames, 0)):
        bank, count = r.byte(), r.byte()
        got = 0
        while got < count:
            first, run = r.short(), r.byte()
            for i in range(run):
                if first + i >= banks.get(bank, 0):
                    raise ValueError('%s: image %d of bank %d missing' % (name, first + i, bank))
            got += max(run, 0)
    screens = r.short()
    kinds = []
    for _ in range(screens):
        t = r.byte()
        if t == 1:
            for _ in range(r.short()):
                r.byte(); r.byte(); r.short()
            kinds.append(None)
            continue
        if t != 0:
            kinds.append(None)
            continue
        r.short(); r.short()
        els = []
        for _ in range(r.short()):
            typ = r.byte()
            if typ not in TYPES.values():
                raise ValueError('%s: element type %d' % (name, typ))
            r.byte(); idx = r.int()
            x, w, y, h = read_layout(r)
            info = {'type': typ, 'index': idx, 'rect': (x, y, w, h)}
            if typ == 1:
                r.take(4)
            elif typ in (2, 3):
                r.take(5)
            elif typ == 4:
                info['image'] = (r.byte(), r.short()); r.byte(); r.byte()
            elif typ == 5:
                info['image'] = (r.byte(), r.short()); r.byte()
            elif typ == 6:
                r.text(); r.byte(); info['font'] = r.byte()
            elif typ == 7:
                info['sprite'] = r.short(); r.byte(); r.byte()
            elif typ == 9:
                info['windows'] = [r.ushort()]
            elif typ == 10:
                r.byte(); r.byte(); r.byte(); r.int()
                info['windows'] = [r.ushort() for _ in range(6)]
                info['links'] = [r.ushort() for _ in range(4)]
                info['caption'] = r.text(); r.byte(); r.byte(); r.short(); r.take(32)
            elif typ in (11, 19):
                r.text(); r.byte(); r.byte(); r.short(); r.take(8)
                if typ == 19:
                    r.short()
                elif r.byte() & 2:
                    r.short()
            elif typ == 12:
                info['image'] = (r.byte(), r.short())
                f = r.byte()
                for bit, size in ((1, 4), (4, 4), (8, 4), (16, 1), (32, 1), (64, 1), (128, 1)):
                    if f & bit:
                        r.take(size)
                f = r.byte()
                for bit, size in ((1, 2), (2, 1), (4, 1)):
                    if f & bit:
                        r.take(size)
            elif typ == 13:
                info['image'] = (r.byte(), r.short())
                f = r.byte()
                for bit, size in ((1, 1), (8, 1), (16, 1), (32, 1), (64, 1), (128, 2)):
                    if f & bit:
                        r.take(size)
                f = r.byte()
                for bit, size in ((1, 1), (2, 1)):
                    if f & bit:
                        r.take(size)
            elif typ == 14:
                r.text(); r.byte(); info['font'] = r.byte()
                f = r.byte()
                for bit, size in ((1, 1), (2, 4), (4, 4), (8, 1), (16, 1), (32, 1), (64, 1), (128, 2)):
                    if f & bit:
                        r.take(size)
                f = r.byte()
                for bit, size in ((1, 1), (2, 1)):
                    if f & bit:
                        r.take(size)
            elif typ == 20:
                info['image'] = (r.byte(), r.short())
                f = r.byte()
                for bit, size in ((1, 1), (2, 1), (4, 1), (8, 1), (16, 2), (32, 1), (64, 1)):
                    if f & bit:
                        r.take(size)
                r.take(8)
            els.append(info)
        kinds.append(els)
    if r.p != len(data):
        raise ValueError('%s: %d bytes left over' % (name, len(data) - r.p))
    # references the Java code follows: windows of buttons and nested elements, fonts, images
    for els in kinds:
        for pos, e in enumerate(els or ()):
            for w in e.get('windows', ()):
                if w >= screens or kinds[w] is None:
                    raise ValueError('%s: element %d points at window %d' % (name, e['index'], w))
                if e['type'] == 10 and any(x['type'] in (9, 10) for x in kinds[w]):
                    raise ValueError('%s: button window %d nests again' % (name, w))
            for l in e.get('links', ()):
                if l >= len(els):
                    raise ValueError('%s: link %d outside the window' % (name, l))
            if 'font' in e and e['font'] >= frames:
                raise ValueError('%s: font frame %d missing' % (name, e['font']))
            if 'image' in e and e['image'][1] >= banks.get(e['image'][0], 0):
                raise ValueError('%s: image %s missing' % (name, e['image']))
    return kinds


def read_bank(data, name):
    r = Reader(data, name)
    textures = [(r.short(), r.short()) for _ in range(r.short())]
    tiles = r.short()
    for _ in range(tiles):
        t = r.short(); r.byte(); r.short(); r.short(); r.short(); r.short()
        if t >= len(textures):
            raise ValueError('%s: texture %d missing' % (name, t))
    if r.p != len(data):
        raise ValueError('%s: %d bytes left over' % (name, len(data) - r.p))
    return len(textures), tiles


def read_table(data, name):
    r = Reader(data, name)
    count = r.short()
    offs = [r.int() for _ in range(count + 1)]
    sec = 2 * count + 1
    entries = [bytes((x - sec) & 0xFF for x in r.take(offs[i + 1] - offs[i])) for i in range(count)]
    if r.p != len(data):
        raise ValueError('%s: %d bytes left over' % (name, len(data) - r.p))
    return entries


def read_sprite_header(data, name):
    h = Reader(data, name + ' header')
    count = h.byte()
    if count < 0:
        raise ValueError('%s: versioned header' % name)
    params = [h.byte() for _ in range(27)]
    sections = []
    for _ in range(5):
        groups = []
        for _ in range(h.take(1)[0]):
            total, n = h.byte(), h.byte()
            size = 0 if total <= 0 else 1 if total <= 8 else 2 if total <= 16 else 4
            groups.append((size, [(h.byte(), h.byte()) for _ in range(n)]))
        sections.append(groups)
    if h.p != len(data):
        raise ValueError('%s: header has %d bytes left over' % (name, len(data) - h.p))
    return count, params, sections


def read_sprite_pak(data, name):
    """SpriteHeader.read, SpriteFile.loadFromReader and parseData, for a header of version 0."""
    ent = read_table(data, name)
    count, params, sections = read_sprite_header(ent[0], name)
    d = Reader(ent[2], name + ' tiles')
    textures = [(d.short(), d.short()) for _ in range(d.short())]
    tiles = d.short()
    for _ in range(tiles):
        if not 0 <= d.short() < len(textures):
            raise ValueError('%s: texture index' % name)
        d.take(9)
    if d.p != len(ent[2]) or len(ent) != 3 + len(textures):
        raise ValueError('%s: tile table or atlas images do not match' % name)
    read_sprite_data(ent[1], name, params, sections, {0: tiles})


def read_sprite_data(data, name, params, sections, banks):
    b = Reader(data, name + ' data')
    value = lambda size: {0: 0, 1: lambda: b.take(1)[0], 2: b.ushort, 4: b.int}[size]() if size else 0

    def fields(section, n):
        out = [0] * n
        for size, fs in sections[section]:
            v, pos = value(size), 0
            for target, width in fs:
                if 0 <= target < n:
                    out[target] = (v >> pos) & ((1 << width) - 1) if width < 32 else v
                pos += width
        return out
    flags, _, _, _, _, _, frames, images, layers, masks = fields(1, 10)
    for _ in range(frames):
        parts = value(params[0])
        if parts < 1 and flags | 2:
            raise ValueError('%s: a frame needs a part' % name)
        for _ in range(parts):
            fields(2, 7)
    k = 0
    while k < images:
        bank, first, run = fields(0, 3)
        if first + run > banks.get(bank, 0) or run <= 0:
            raise ValueError('%s: image run outside the tiles' % name)
        k += run
    for _ in range(layers):
        _, n = fields(3, 2)
        for _ in range(n):
            if fields(4, 4)[0] >= images:
                raise ValueError('%s: layer part image' % name)
    for _ in range(masks):
        for _ in range(value(params[7])):
            if value(params[8]) >= layers:
                raise ValueError('%s: mask names a missing layer' % name)
    if b.p != len(data):
        raise ValueError('%s: data has %d bytes left over' % (name, len(data) - b.p))


def check():
    banks = {}
    for f in sorted(os.listdir(OUT)):
        m = re.fullmatch(r'pak(\d+)_inf\.dat', f)
        if m:
            with open(os.path.join(OUT, f), 'rb') as fh:
                textures, tiles = read_bank(fh.read(), f)
            for i in range(textures):
                if not os.path.exists(os.path.join(OUT, 'pak%s_tex%d.png' % (m.group(1), i))):
                    raise ValueError('%s: atlas %d missing' % (f, i))
            banks[int(m.group(1))] = tiles
    n = size = 0
    for f in sorted(os.listdir(OUT)):
        if re.fullmatch(r'ui\d+\.ui', f):
            with open(os.path.join(OUT, f), 'rb') as fh:
                data = fh.read()
            read_ui(data, f, banks)
            n += 1
            size += len(data)
    paks = 0
    for f, *_ in SPRITE_PAKS:
        with open(os.path.join(OUT, f), 'rb') as fh:
            read_sprite_pak(fh.read(), f)
        paks += 1
    # the sprite bank of spriteload.cfg (SpriteBank) and its sprites spt<i>.spt (ensureLoaded)
    with open(os.path.join(OUT, 'spriteload.cfg'), 'rb') as fh:
        count, params, sections = read_sprite_header(fh.read(), 'spriteload.cfg')
    for i in range(count):
        with open(os.path.join(OUT, 'spt%d.spt' % i), 'rb') as fh:
            read_sprite_data(fh.read(), 'spt%d.spt' % i, params, sections, banks)
        paks += 1
    print('checked %d layout files (%d bytes), %d image banks and %d sprite paks: every byte read'
          % (n, size, len(banks), paks))


def main():
    if '--check' in sys.argv:
        check()
        return
    if '--map' in sys.argv:
        # where each element of ui<N>.ui lies, in design pixels (the start's taps are twice these)
        n = sys.argv[sys.argv.index('--map') + 1]
        with open(os.path.join(OUT, 'ui%s.ui' % n), 'rb') as fh:
            kinds = read_ui(fh.read(), n, {BANK: BANK_TILES})
        names = {v: k for k, v in TYPES.items()}
        for w, els in enumerate(kinds):
            for e in [e for e in els or () if e['index'] >= 0]:
                print('window %d element %d %s at x=%d y=%d w=%d h=%d %s'
                      % ((w, e['index'], names[e['type']]) + e['rect'] + (e.get('caption', ''),)))
        return
    scan = Scan().run()
    layouts, pos, nested, frames = scan.layouts()
    os.makedirs(OUT, exist_ok=True)
    for f in os.listdir(OUT):
        if re.fullmatch(r'ui\d+\.ui', f):
            os.remove(os.path.join(OUT, f))
    conflicts = []
    elements = 0
    for n in sorted(layouts):
        if n < 0:
            continue
        data, c = build(n, layouts[n], pos.get(n, {}), nested.get(n, set()), frames.get(n, 0),
                         scan.captions, scan.cells)
        conflicts += c
        elements += sum(len(v) for v in layouts[n].values())
        with open(os.path.join(OUT, 'ui%d.ui' % n), 'wb') as fh:
            fh.write(data)
    with open(os.path.join(OUT, 'pak%d_inf.dat' % BANK), 'wb') as fh:
        fh.write(bank_info())
    with open(os.path.join(OUT, 'pak%d_tex0.png' % BANK), 'wb') as fh:
        fh.write(png(TILE, TILE, (0xE0, 0x80, 0x20)))
    # sprite paks loaded at once, not in the background: the loading animation StartupController
    # draws after 180 frames of loading, the guide arrow GameState's GuideController loads at
    # start, and the animation the home island (IslandScreen) loads through PakCache.getPak
    for name, rgb, *shape in SPRITE_PAKS:
        with open(os.path.join(OUT, name), 'wb') as fh:
            fh.write(sprite_pak(rgb, *shape))
    # the sprite bank (SpriteBank: SpriteManager's, and the one NestedEffectLayer (type 7) reads
    # sprite 0 of): sprites drawing image 0 of the placeholder bank; sprite 1 is the island
    # buildings' marker (the unit actions' moveSprite: animations 0..9)
    with open(os.path.join(OUT, 'spriteload.cfg'), 'wb') as fh:
        fh.write(sprite_header(2))
    with open(os.path.join(OUT, 'spt0.spt'), 'wb') as fh:
        # (animations 0..7: an effect layer may show one per star level, as the radar's pet card)
        fh.write(sprite_data(BANK, 1, 8))
    with open(os.path.join(OUT, 'spt1.spt'), 'wb') as fh:
        fh.write(sprite_data(BANK, 1, 10))
    # the bank's sprite names, comma-separated by index (SpriteBank reads them at once; a missing
    # file is fetched from the server, which blocks the frame)
    with open(os.path.join(OUT, 'spritenames.txt'), 'wb') as fh:
        fh.write(b'sprite0,sprite1')
    # the chat filter lists app/login2/LoginScene step 6 waits for: plain UTF-8, characters to
    # strip and words separated by '`'; empty lists filter nothing
    for name in ('badflags.pak', 'sensitivewordsII.pak'):
        open(os.path.join(OUT, name), 'wb').close()
    print('wrote %d layout files, %d looked-up elements' % (len([n for n in layouts if n >= 0]), elements))
    print('pressed values (renderFrame() results the code compares): %d' % scan.presses)
    print('type conflicts (most frequent cast taken): %d' % len(conflicts))
    for c in conflicts:
        print('  ui%d window %d element %d: %s' % c)
    print('lookups whose view was not found: %d; on views whose layout file was not found: %d; '
          'with an id computed at run time: %d' % (len(scan.unattributed), scan.lost, scan.unresolved_args))
    if '-v' in sys.argv:
        for u in scan.unattributed:
            print('  %s: %s.findById(%d) as %s' % u)
    check()


if __name__ == '__main__':
    main()
