/*
 * Draws a decorative bar graph whose bar heights are random numbers, not values taken from any
 * audio. A Runnable re-posts itself and invalidates the view, and each onDraw picks fresh random
 * heights, so the bars jump on every tick. The loop starts in the constructor and is restarted or
 * stopped when the window's visibility changes. Each start removes any pending copy first, so only
 * one chain runs at a time. setColor changes the one shared Paint used for every bar and forces a
 * fixed low alpha.
 */
package com.bravivio.mp3alleditor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Random;

public class MusicVisualizer extends View{
  
  /**
   * Source of the bar heights; each onDraw call draws 91 new values from it, one per bar, so a
   * frame does not reuse the previous frame's heights.
   */
  Random random =new Random();
  /**
   * The single Paint shared by all 91 bars; its color and alpha change only through setColor, so
   * until that is called the bars use the Paint's default color.
   */
  Paint paint = new Paint();

  // redraws the bars every 120 ms
  private Runnable animateView = new Runnable() {
      public void run() {
          // Re-posting before invalidating keeps the chain alive: each run schedules the next one
          // 120 ms later. The Runnable therefore repeats until removeCallbacks drops the pending
          // copy.
          MusicVisualizer.this.postDelayed(this, 120);
          // Invalidate only marks the view dirty; the redraw, with new random heights, happens in
          // the next onDraw call.
          MusicVisualizer.this.invalidate();
      }
  };
  
  /**
   * Constructor used when the view is inflated with attributes; it starts the animation loop at
   * once, so the view animates without any call from its owner.
   */
  public MusicVisualizer(Context context, AttributeSet attrs)
  {
      super(context, attrs);
      // Removing first keeps at most one pending copy of animateView; a second post without it
      // would start a second chain, and two chains would each invalidate every 120 ms.
      removeCallbacks(animateView);
      // The Runnable posted here keeps itself going from then on by re-posting in run.
      post(animateView);
  }
  
  /**
   * Constructor for creating the view in code; it passes null attrs and shares the same loop
   * start.
   */
  public MusicVisualizer(Context context)
  {
      this(context, null);
  }
  
  /**
   * Converts a dp count to whole pixels with the current display density; the int cast truncates,
   * so at density 2.75 an input of 3 gives 8.25 and returns 8 px.
   */
  private int getDimensionInPixel(int dimension)
  {
    
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dimension,getResources().getDisplayMetrics());
      
  }
  
  /**
   * Paints 91 vertical bars that stand on the bottom edge, at x offsets 0, 10, … 900 dp, each 3 dp
   * wide with a 7 dp gap. Horizontal positions are in dp, while heights are in raw pixels derived
   * from getHeight(). Bars whose offset lies past the view's width fall outside the canvas and are
   * not seen.
   */
  @Override
  protected void onDraw(Canvas canvas)
  {
      super.onDraw(canvas);
 // If the random bound is zero or negative, nextInt throws IllegalArgumentException and the empty
 // catch swallows it. Every bar uses the same bound, so the first bar already throws and this
 // method draws nothing for that frame. That happens when the view is under 30 px tall, including
 // height 0 before layout (bound −19).
 try{
      
      paint.setStyle(Paint.Style.FILL); // bars are drawn filled
      // Bar height is nextInt((int)(h/1.5f) − 19) + 20, which ranges from 20 to (int)(h/1.5f)
      // pixels inclusive. With h = 150 the bound is 81, so heights run from 20 to 100 px and the
      // top edge lies between 50 and 130. At h = 30 the bound is 1, so every bar is exactly 20 px
      // tall.
      canvas.drawRect(getDimensionInPixel(0), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(3), getHeight(), paint);
      // Each following line repeats the same pattern shifted 10 dp to the right: left is n dp,
      // right is n+3 dp, bottom is the view height, and n steps by 10 up to 900.
      canvas.drawRect(getDimensionInPixel(10), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(13), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(20), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(23), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(30), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(33), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(40), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(43), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(50), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(53), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(60), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(63), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(70), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(73), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(80), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(83), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(90), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(93), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(100), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(103), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(110), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(113), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(120), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(123), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(130), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(133), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(140), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(143), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(150), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(153), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(160), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(163), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(170), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(173), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(180), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(183), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(190), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(193), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(200), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(203), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(210), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(213), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(220), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(223), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(230), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(233), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(240), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(243), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(250), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(253), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(260), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(263), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(270), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(273), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(280), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(283), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(290), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(293), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(300), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(303), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(310), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(313), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(320), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(323), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(330), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(333), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(340), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(343), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(350), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(353), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(360), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(363), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(370), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(373), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(380), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(383), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(390), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(393), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(400), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(403), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(410), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(413), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(420), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(423), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(430), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(433), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(440), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(443), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(450), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(453), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(460), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(463), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(470), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(473), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(480), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(483), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(490), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(493), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(500), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(503), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(510), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(513), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(520), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(523), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(530), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(533), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(540), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(543), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(550), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(553), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(560), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(563), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(570), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(573), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(580), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(583), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(590), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(593), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(600), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(603), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(610), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(613), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(620), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(623), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(630), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(633), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(640), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(643), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(650), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(653), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(660), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(663), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(670), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(673), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(680), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(683), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(690), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(693), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(700), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(703), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(710), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(713), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(720), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(723), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(730), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(733), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(740), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(743), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(750), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(753), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(760), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(763), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(770), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(773), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(780), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(783), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(790), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(793), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(800), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(803), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(810), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(813), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(820), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(823), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(830), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(833), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(840), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(843), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(850), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(853), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(860), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(863), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(870), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(873), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(880), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(883), getHeight(), paint);
      canvas.drawRect(getDimensionInPixel(890), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(893), getHeight(), paint);
      // The last bar spans 900 to 903 dp; how many bars show depends on the view width, e.g. a 360
      // dp wide view shows the 36 bars from 0 to 350 dp.
      canvas.drawRect(getDimensionInPixel(900), getHeight() - (random.nextInt((int)(getHeight() / 1.5f) - 19) + 20), getDimensionInPixel(903), getHeight(), paint);
      
 }catch(Exception e){}
  }
  
  /**
   * Ties the loop to the window's visibility, so the view stops requesting redraws while its
   * window is gone and resumes when it is shown again.
   */
  @Override
  protected void onWindowVisibilityChanged(int visibility)
  {
      super.onWindowVisibilityChanged(visibility);
      // Only VISIBLE and GONE are handled; INVISIBLE matches neither case, so any loop already
      // running keeps posting and invalidating.
      switch (visibility)
      {
          case View.VISIBLE:
          // Same remove-then-post as in the constructor: the constructor's post may still be
          // pending when the window becomes visible, and without the removal two chains would run
          // side by side.
          removeCallbacks(animateView);
          post(animateView);
          break;
          case View.GONE:
          // Removing the pending Runnable ends the loop, because the Runnable re-posts itself only
          // when it runs; the next VISIBLE event starts it again.
          removeCallbacks(animateView);
      }
  }
  
  /**
   * Sets the color of every bar; setColor replaces the Paint's alpha along with the RGB channels,
   * so the alpha must be applied after it.
   */
  public void setColor(int color){
  paint.setColor(color);
  // Alpha 40 of 255 is about 16% opacity and is applied whatever alpha the passed color carried,
  // e.g. 0xFFFF0000 ends up drawn as 0x28FF0000.
  paint.setAlpha(40);
  // Redraws at once with the new color instead of waiting for the next 120 ms tick; the bar
  // heights are re-randomized on this redraw as well.
  invalidate();  
  }
}
