/*
 * Lays out a string with backtick formatting tags into lines of styled text segments, draws those
 * lines in a clipped, scrollable viewport, and moves the viewport in response to pointer drags and
 * key repeats. Set it up first with resetDefaults or setOptions, which choose the scroll mode and
 * font settings, and with setSize. Then call layoutText. draw and handleTouch are then called
 * repeatedly and share scrollOffset, drawX/drawY and the line array. Font selection is global
 * state in Canvas2, so every method that measures or draws switches the font and restores the
 * previous one before returning.
 */
package app.reader;

import java.util.Vector;

import engine.BaseRenderer;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;

/**
 * TextPager 自动分页/绘制组件。
 *
 * <p><b>内嵌格式标签</b>：
 * <pre>
 *   `sX  样式    X = N | C | S | R | A
 *   `b   背景色  后跟 6 位 RGB 十六进制
 *   `c   前景色  后跟 6 位 RGB 十六进制（先插入一个空格）
 *   `B   恢复默认背景色  `C   恢复默认前景色  `S   恢复默认样式
 * </pre>
 *
 * <p>拖拽滚动时偏移跟随指针，松手后偏移被限制在内容范围内。
 */
public final class TextPager extends BaseRenderer {
	// 当前布局好的所有行
	private TextLine[] lines;
	// 拖拽状态
	private boolean scrolling;

	/** 自动滚动模式下每次移动的像素数。 */
	private int scrollStep = 1;
	/** 当前垂直滚动偏移（像素）。 */
	private int scrollOffset = 0;
	/** 颜色换算参数，-1 为默认。 */
	public int density = -1;
	/** 行内对齐标志。 */
	public int textSize = 20;
	/** 文字区内边距。 */
	private int paddingX = 1;
	private int paddingY = 1;
	/** 背景填充色。 */
	public int baseOffset = 0;
	// ── 渲染配置 ───────────────────────────────
	public int lineHeight;
	/**
	 * These three values are the starting colors and style for each layout pass, and the `B, `C
	 * and `S tags reset to them.
	 */
	private int baseColor;
	private int textColor;
	private int baseStyle;
	/** 绘制时使用的字体。 */
	private int fontSize = 11;
	/** 内容宽度与可视高度（像素单位）。 */
	public int contentWidth, viewHeight;
	/**
	 * Origin passed to the most recent draw call; handleTouch uses it to test whether a press
	 * falls inside the viewport.
	 */
	private int drawX, drawY;
	/** 拖拽开始坐标/起点 scrollOffset。 */
	int dragStartX, dragStartOffset;

	/**
	 * 滚动模式：0 手动拖拽，1 翻页，2 循环滚动。
	 */
	private int scrollMode;
	/**
	 * An empty buffer adds no segment, so adjacent tags or a break right after a tag never create
	 * zero-length segments; the buffer is cleared so it can be reused for the next run.
	 */
	private static void flushSegment(Vector segments, StringBuffer sb,
			int fg, int bg, int style) {
		if (sb.length() > 0) {
			segments.addElement(new TextSegment(sb.toString(), fg, bg, style));
			sb.setLength(0);
		}
	}
	/**
	 * The TextLine constructor copies the vector into its own array, so clearing the vector
	 * afterwards leaves the stored line intact.
	 */
	private static void flushLine(Vector lines, Vector segments) {
		lines.addElement(new TextLine(segments));
		segments.setSize(0);
	}
	/**
	 * The parameters map to fields by position: textSize becomes baseStyle, fontSize becomes the
	 * textSize alignment flags, and scrollFormat becomes the font id. A negative lineHeight is
	 * replaced by the height of that font plus top and bottom padding; for example, a font height
	 * of 14 with paddingY 2 gives 18.
	 */
	private void configure(int lineHeight, int paddingX, int paddingY, int textColor, int borderColor, int textSize, int fontSize, int scrollFormat) {
		if (lineHeight < 0) {
			// 由字体高度推算行高
			int prevSize = Canvas2.getFont();
			new Canvas2();
			Canvas2.setFont(scrollFormat);
			lineHeight = Canvas2.getFontHeight() + paddingY * 2;
			Canvas2.setFont(prevSize);
		}
		this.lineHeight = lineHeight;
		this.paddingX = paddingX;
		this.paddingY = paddingY;
		this.baseOffset = 0;
		this.textColor = textColor;
		this.baseColor = borderColor;
		this.baseStyle = textSize;
		this.textSize = fontSize;
		this.fontSize = scrollFormat;
		this.scrollStep = 1;
		this.scrollOffset = 0;
	}
	/**
	 * Counts only whole lines. With viewHeight 100 and lineHeight 20 it returns 5; with viewHeight
	 * 110 it still returns 5. A lineHeight of 0 makes the integer division throw.
	 */
	private int getLinesPerPage() {
		return viewHeight / lineHeight;
	}
	/** Scrolls back to the first line. */
	public final void restart() {
		this.scrollOffset = 0;
	}
	/**
	 * Selects page mode with a fixed 20-pixel line height, no padding, and font id 16.
	 */
	public final void resetDefaults() {
		scrollMode = 1;
		configure(20, 0, 0, -1, 0xff003c3a, 0, 6, 16);
	}
	public final void setSize(int contentWidth, int viewHeight) {
		this.contentWidth = contentWidth;
		this.viewHeight = viewHeight;
	}
	/**
	 * Arguments are forwarded positionally to configure. The first becomes the line height
	 * (negative derives it from the font), the second paddingX, the third paddingY, and the fourth
	 * the text color. The remaining four become baseColor, baseStyle, the alignment flags and the
	 * font id.
	 */
	public final void setOptions(int contentWidth, int viewHeight, int paddingY, int paddingX, int baseColor, int textColor, int baseStyle, int textSize) {
		scrollMode = 0;
		configure(contentWidth, viewHeight, paddingY, paddingX, baseColor, textColor, baseStyle, textSize);
	}
	/**
	 * Needs contentWidth and the font settings first, because wrapping measures text against
	 * contentWidth minus both horizontal paddings. lines stays null when the content is empty.
	 */
	public final void layoutText(Text text) {
		String content = text.value;
		int prevSize = Canvas2.getFont();
		new Canvas2();
		Canvas2.setFont(fontSize);

		scrollOffset = 0;
		lines = null;

		int maxLineWidth = contentWidth - paddingX * 2;
		int fg = textColor;     // current foreground color
		int bg = baseColor;     // current background color
		int style = baseStyle;       // current font style

		StringBuffer sb = new StringBuffer();  // current run's text
		Vector segs = new Vector();      // segments in the current line
		Vector lines = new Vector();  // completed lines

		int lineWidth = 0;  // accumulated pixel width of the line being built
		int len = content.length();

		int i = 0;
		while (i < len) {
			// cap on the number of lines
			if (lines.size() >= 1000) {
				new StringBuilder(String.valueOf(maxLineWidth));
				break;
			}

			char ch = content.charAt(i);

			// A vertical bar breaks the line just like a newline. A newline as the last character
			// still ends with an extra empty line from the end-of-content flush.
			if (ch == '\n' || ch == '|') {
				// ---- Hard line break ----
				flushSegment(segs, sb, fg, bg, style);
				flushLine(lines, segs);
				lineWidth = 0;
				i++;

			} else if (ch == '`' && i + 1 < len) {
				// ---- Attribute tag ----
				// Flush current text as a segment before changing attributes
				int w = Canvas2.measureText(sb.toString());
				lineWidth += w;
				flushSegment(segs, sb, fg, bg, style);

				char tag = content.charAt(i + 1);
				switch (tag) {
				case 's':
					// Style tag: `sX where X is style code
					if (i + 2 < len) {
						char code = content.charAt(i + 2);
						boolean known = true;
						switch (code) {
						case 'A': style = 495;   break;
						case 'C': style = 170;   break;
						case 'N': style = 0;     break;
						case 'R': style = 32768; break;
						case 'S': style = 256;   break;
						// For an unknown style code only the backtick is skipped, so the 's' and
						// the code letter are laid out as ordinary text.
						default:  known = false; break;
						}
						if (known) {
							i += 3;
						} else {
							i++;
						}
					} else {
						i += 2;
					}
					break;
				case 'b':
					// Background color: `bRRGGBB (6 hex digits)
					if (i + 8 <= len) {
						String hex = content.substring(i + 2, i + 8);
						boolean invalid = false;
						for (int k = 0; k < hex.length(); k++) {
							char h = hex.charAt(k);
							if (!((h >= '0' && h <= '9') || (h >= 'a' && h <= 'f') || (h >= 'A' && h <= 'F'))) {
								invalid = true; break;
							}
						}
						if (!invalid) {
							// Opaque alpha is forced on, so `bFF0000 yields 0xFFFF0000.
							bg = 0xFF000000 | Integer.valueOf(hex, 16).intValue();
							i += 8;
						} else {
							i++;
						}
					} else {
						i++;
					}
					break;
				case 'B':
					// Restore default background color
					bg = baseColor;
					i += 2;
					break;
				case 'c':
					// Foreground color: `cRRGGBB (6 hex digits), preceded by a space
					sb.append(' ');
					if (i + 8 <= len) {
						String hex = content.substring(i + 2, i + 8);
						boolean invalid = false;
						for (int k = 0; k < hex.length(); k++) {
							char h = hex.charAt(k);
							if (!((h >= '0' && h <= '9') || (h >= 'a' && h <= 'f') || (h >= 'A' && h <= 'F'))) {
								invalid = true; break;
							}
						}
						if (!invalid) {
							fg = 0xFF000000 | Integer.valueOf(hex, 16).intValue();
							i += 8;
						} else {
							i++;
						}
					} else {
						i++;
					}
					break;
				case 'C':
					// Restore default foreground color
					fg = textColor;
					i += 2;
					break;
				case 'S':
					// Restore default style
					style = baseStyle;
					i += 2;
					break;
				// Unknown tag letters are kept as text because only the backtick is skipped.
				default:
					i++;
					break;
				}

			} else {
				// ---- Regular character — accumulate into sb ----
				sb.append(ch);

				// Measure the text in the buffer
				int w = Canvas2.measureText(sb.toString()) + lineWidth;
				// i is not advanced on this path, so the character that overflowed is read again
				// at the start of the new line.
				if (w > maxLineWidth) {
					// ---- Word-wrap: character exceeds max width ----
					if ((ch >= '0' && ch <= '9')
							|| (ch >= 'a' && ch <= 'z')
							|| (ch >= 'A' && ch <= 'Z')
							|| ch == '.' || ch == '?' || ch == '!'
							|| ch == ',' || ch == ':' || ch == ';'
							|| ch == '(' || ch == ')' || ch == '['
							|| ch == ']' || ch == '{' || ch == '}'
							|| ch == '"' || ch == '\'' || ch == '-'
							|| ch == '_') {
						// The character is alphanumeric/punctuation — try to break at a word boundary
						// Scan backward to the last character outside that set
						int j = sb.length() - 1;
						// The backward scan looks only at the current buffer. Text already flushed
						// as earlier segments of this line is never moved to the next line.
						while (j >= 0 && ((sb.charAt(j) >= '0' && sb.charAt(j) <= '9')
								|| (sb.charAt(j) >= 'a' && sb.charAt(j) <= 'z')
								|| (sb.charAt(j) >= 'A' && sb.charAt(j) <= 'Z')
								|| sb.charAt(j) == '.' || sb.charAt(j) == '?'
								|| sb.charAt(j) == '!' || sb.charAt(j) == ','
								|| sb.charAt(j) == ':' || sb.charAt(j) == ';'
								|| sb.charAt(j) == '(' || sb.charAt(j) == ')'
								|| sb.charAt(j) == '[' || sb.charAt(j) == ']'
								|| sb.charAt(j) == '{' || sb.charAt(j) == '}'
								|| sb.charAt(j) == '"' || sb.charAt(j) == '\''
								|| sb.charAt(j) == '-' || sb.charAt(j) == '_')) {
							j--;
						}
						if (j >= 0) {
							// Moves i back to the first character of the broken word, and the
							// buffer keeps the separator. Example: with buffer "ab cd" and
							// overflow on 'd', j is 2 and the offset is 5-2-2=1, so i steps back
							// to 'c' and "ab " ends the line.
							int glyphOffset = sb.length() - j - 2;
							i -= glyphOffset;
							sb.setLength(j + 1);
						} else {
							// The whole buffer is one word, so only the overflowing character
							// moves to the next line.
							sb.setLength(sb.length() - 1);
						}
					} else {
						// The character is already at a word boundary or special char — just break here
						sb.setLength(sb.length() - 1);
					}
					flushSegment(segs, sb, fg, bg, style);
					flushLine(lines, segs);
					lineWidth = 0;
				} else {
					i++;
				}
			}

			// ---- End-of-content check ----
			if (i == len) {
				// Flush remaining buffer content
				flushSegment(segs, sb, fg, bg, style);
				flushLine(lines, segs);
			}
		}

		// Save the resulting lines
		if (lines.size() > 0) {
			this.lines = new TextLine[lines.size()];
			lines.copyInto(this.lines);
		}
		Canvas2.setFont(prevSize);
	}

	/**
	 * Draws the laid-out lines clipped to {@code (x, y, contentWidth, viewHeight)}.
	 */
	public final void draw(Canvas2 c2, int x, int y) {
		drawX = x;
		drawY = y;
		// Nothing is filled or drawn until a layout has produced at least one line.
		if (lines == null) return;

		c2.fillRect(x, y, contentWidth, viewHeight, Canvas2.blend(baseOffset, density));
		c2.save();
		c2.clipRect(x, y, contentWidth, viewHeight);

		int prevCanvasSize = Canvas2.getFont();
		Canvas2.setFont(fontSize);
		int firstLineIndex, startY;
		if (scrollOffset >= 0) {
			// 未向上滚动：从第一行开始，整体下移
			startY = y + scrollOffset;
			firstLineIndex = 0;
		} else {
			// 已向上滚动：跳过完全移出的行
			firstLineIndex = -scrollOffset / lineHeight;
			startY = y - -scrollOffset % lineHeight;
		}
		Rect rc = new Rect(
				paddingX + x,
				startY + paddingY,
				contentWidth - paddingX * 2,
				lineHeight - paddingY * 2);
		int lineCount = lines.length;
		for (int i = firstLineIndex; i < lineCount; i++) {
			TextLine line = lines[i];

			int segCount = line.segments.length;
			int lineWidth = 0;
			for (int j = segCount - 1; j >= 0; j--) {
				lineWidth += Canvas2.measureText(line.segments[j].text);
			}

			// The line's total segment width and the textSize flags decide where the first segment
			// starts inside the padded rectangle. The font height and the same flags decide the
			// vertical position.
			int drawLineX = MathUtil.adjustByFlags(lineWidth,
					rc.x, rc.width, textSize);
			int segY = MathUtil.adjustByAltFlags(Canvas2.getFontHeight(),
					rc.y, rc.height, textSize);

			for (int j = 0; j < segCount; j++) {
				TextSegment seg = line.segments[j];
				int fontH = Canvas2.blend(seg.foreground, density);
				int borderH = Canvas2.blend(seg.background, density);
				c2.drawOutlinedText(seg.text,
						drawLineX, segY,
						fontH, borderH,
						seg.style);
				drawLineX += Canvas2.measureText(seg.text);
			}
			rc.y += lineHeight;
			// Stops once the next line's rectangle would begin at or below the viewport bottom;
			// lines after that stay undrawn.
			if (rc.y >= y + viewHeight) break;
		}
		Canvas2.setFont(prevCanvasSize);
		c2.restore();
	}
	public final void updateViewHeight() {
		// Makes the viewport as tall as all the lines together, so in mode 0 the content never
		// exceeds it and dragging is disabled.
		this.viewHeight = (lines == null ? 0 : lines.length) * lineHeight;
	}
	/**
	 * Sets contentWidth to the widest laid-out line, without padding; 0 when there are no lines.
	 */
	public final void measureContentWidth() {
		int prevSize = Canvas2.getFont();
		new Canvas2();
		Canvas2.setFont(fontSize);
		int maxW = 0;
		int lineCount = lines == null ? 0 : lines.length;
		for (int i = 0; i < lineCount; i++) {
			TextLine line = lines[i];
			int lineWidth = 0;
			int segCount = line.segments.length;
			for (int j = segCount - 1; j >= 0; j--) {
				lineWidth += Canvas2.measureText(line.segments[j].text);
			}
			if (lineWidth > maxW) maxW = lineWidth;
		}
		this.contentWidth = maxW;
		Canvas2.setFont(prevSize);
	}
	/**
	 * Moves the content up by one line. In mode 0 it returns false when the last line is already
	 * at the bottom. Otherwise it clamps so the content bottom meets the view bottom: content 200,
	 * view 100, offset -90 becomes -110 and is clamped to -100.
	 */
	public final boolean scrollBack() {
		if (scrollMode != 1 && lines != null) {
			switch (scrollMode) {
			case 0:
				int contentHeight = lines.length * lineHeight;
				if (scrollOffset + contentHeight == viewHeight) return false;
				scrollOffset -= lineHeight;
				if (scrollOffset + contentHeight < viewHeight) {
					scrollOffset = viewHeight - contentHeight;
				}
				break;
			case 2:
				scrollOffset -= lineHeight;
				if (scrollOffset + lines.length * lineHeight <= 0) scrollOffset = viewHeight;
				break;
			}
			// This final clamp keeps the offset at or below 0, so the mode 2 wrap value viewHeight
			// ends up as 0 here.
			if (scrollOffset > 0) scrollOffset = 0;
			return true;
		}
		return false;
	}
	/**
	 * Moves up by as many whole lines as fit in the view.
	 */
	public final boolean scrollForward() {
		boolean scrolled = false;
		if (lines != null) {
			int delta = getLinesPerPage() * lineHeight;
			switch (scrollMode) {
			case 0:
				int contentHeight = lines.length * lineHeight;
				if (scrollOffset + contentHeight == viewHeight) return false;
				scrollOffset -= delta;
				if (scrollOffset + contentHeight < viewHeight) {
					scrollOffset = viewHeight - contentHeight;
				}
				scrolled = true;
				break;
			case 1:
				// Page mode pages only while the content bottom is below the view bottom, without
				// clamping. With 12 lines of 20 and a view of 100, it goes 0, -100, -200 and then
				// stops because 240-200 is not more than 100.
				if (lines.length * lineHeight + scrollOffset > viewHeight) {
					scrollOffset -= delta;
					scrolled = true;
				}
				break;
			case 2:
				scrollOffset -= delta;
				if (scrollOffset + lines.length * lineHeight <= 0) scrollOffset = viewHeight;
				scrolled = true;
				break;
			default:
				scrolled = true;
			}
		}
		return scrolled;
	}
	/**
	 * The result is true when there are no lines, or when a requested scroll could not move. Any
	 * other case returns false.
	 */
	public final boolean handleTouch() {
		boolean handled = true;
		boolean scrolled = false;
		if (lines != null) {
			switch (scrollMode) {
			case 0: {
				int contentHeight = lines.length * lineHeight;
				if (contentHeight > viewHeight) {
					// Mode 0 reacts to nothing unless the content is taller than the view.
					if (Input.isPressed(0x8000000)
							&& Input.isInside(drawX, drawY, contentWidth, viewHeight)) {
						scrolling = true;
						// dragStartX records the vertical pointer coordinate, so the offset
						// follows vertical drag distance.
						dragStartX = Input.curY;
						dragStartOffset = scrollOffset;
					}
					if (scrolling && Input.isDragging()) {
						scrollOffset =
							dragStartOffset + (Input.curY - dragStartX);
					}
					// On release the offset is clamped into [viewHeight - contentHeight, 0], so an
					// overscrolled drag snaps back.
					if (Input.isReleased(0x8000000)) {
						if (scrollOffset > 0) scrollOffset = 0;
						if (scrollOffset + contentHeight < viewHeight) {
							scrollOffset = viewHeight - contentHeight;
						}
						scrolling = false;
					}
					// Only scrollMode 0 reaches these inner switches, so their other cases have no
					// effect here.
					if (Input.isRepeated(8448)) {
						scrolled = !scrollBack();
					} else if (Input.isRepeated(4100)) {
						boolean moved;
						if (scrollMode == 1) {
							moved = false;
						} else if (lines == null) {
							moved = false;
						} else {
							switch (scrollMode) {
							case 0:
								if (scrollOffset == 0) {
									moved = false;
								} else {
									scrollOffset += lineHeight;
									if (scrollOffset > 0) scrollOffset = 0;
									moved = true;
								}
								break;
							case 2:
								scrollOffset += lineHeight;
								if (scrollOffset >= viewHeight) {
									scrollOffset = viewHeight - lines.length * lineHeight;
								}
								moved = true;
								break;
							default:
								moved = true;
							}
						}
						scrolled = !moved;
					} else if (Input.isRepeated(32832)) {
						scrolled = !scrollForward();
					} else if (Input.isRepeated(16400)) {
						boolean moved;
						if (lines == null) {
							moved = false;
						} else {
							int delta = getLinesPerPage() * lineHeight;
							switch (scrollMode) {
							case 0:
								if (scrollOffset == 0) {
									moved = false;
								} else {
									scrollOffset += delta;
									if (scrollOffset > 0) scrollOffset = 0;
									moved = true;
								}
								break;
							case 1:
								if (scrollOffset == 0) {
									moved = false;
								} else {
									scrollOffset += delta;
									if (scrollOffset > 0) scrollOffset = 0;
									moved = true;
								}
								break;
							case 2:
								scrollOffset += delta;
								if (scrollOffset >= viewHeight) {
									scrollOffset = viewHeight - lines.length * lineHeight;
								}
								moved = true;
								break;
							default:
								moved = true;
							}
						}
						scrolled = !moved;
					}
				}
				break;
			}
			case 1:
				if (Input.isPressed(134479904)) {
					scrolled = !scrollForward();
				}
				break;
			case 2:
				// While this mask is held auto-scroll pauses. Holding 8448 steps by a whole line,
				// and otherwise each call advances by scrollStep.
				if (Input.isHeld(134221828)) {
				} else if (Input.isHeld(8448)) {
					scrolled = !scrollBack();
				} else {
					boolean moved;
					if (scrollMode == 1) {
						moved = false;
					} else if (lines == null) {
						moved = false;
					} else if (scrollStep == 0) {
						moved = true;
					} else {
						switch (scrollMode) {
						case 0:
							int contentHeight = lines.length * lineHeight;
							if (scrollOffset + contentHeight == viewHeight) {
								moved = false;
							} else {
								scrollOffset -= scrollStep;
								if (scrollOffset + contentHeight < viewHeight) {
									scrollOffset = viewHeight - contentHeight;
								}
								moved = true;
							}
							break;
						case 2:
							scrollOffset -= scrollStep;
							// Once the content is entirely above the view, the offset jumps to
							// viewHeight and the text enters again from the bottom. This path has
							// no clamp to 0.
							if (scrollOffset + lines.length * lineHeight <= 0) {
								scrollOffset = viewHeight;
							}
							moved = true;
							break;
						default:
							moved = true;
						}
					}
					scrolled = !moved;
				}
				break;
			}
			handled = scrolled;
		}
		return handled;
	}
}
