/*
 * Runs the whole applet game on its own thread: run cycles through a scrolling title, a
 * self-playing demo, the hall of fame and play sessions, and each of these returns 0 or 1 for the
 * seat that pressed fire, or -1 when nobody did. Game and Demo build one shared set of pools
 * (blocks, bonuses, explosions, balls, harpoons, shots, ladders), which every turn, pause and
 * overlay loop then moves or redraws, so those pools must exist before any of those loops run.
 * Levels come from applet parameters "levelN" parsed by InitCurrentLevel. The score, lives and
 * player arrays hold per-seat state that the status panel helpers draw, and they erase text by
 * drawing it again in black.
 */
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class PangThread extends Thread
{
 private PangApplet applet;
 private PangMediaTracker tracker;
 /**
  * Demo and Game create these pools again each time. Every move and display loop below reads all
  * of them, so none of those loops may run before that setup.
  */
 private BallPool ball_pool;
 private BlockPool block_pool;
 private BonusPool bonus_pool;
 private HarpoonPool harpoon_pool;
 private ShotPool shot_pool;
 private ExplosionPool explosion_pool;
 private LadderPool ladder_pool;
 /**
  * Indexed by seat 0 or 1. A null entry means the seat is not playing: the panel then shows a
  * blinking push-button prompt, and OneTurn lets that seat join.
  */
 private Player player[];
 private int player_score[];
 /**
  * A value of 0 marks a seat that is out of the game. InitCurrentLevel creates a Player only for
  * seats whose count is not 0.
  */
 private int player_lives[];
 /**
  * Start coordinates read from the level description, kept so that a seat joining mid-level in
  * OneTurn appears at the level's start point.
  */
 private int x0_player[];
 private int y0_player[];
 /**
  * Index into grey_colors that cycles from 0 to 9. Both push-button prompts share it, so they step
  * through the greys together.
  */
 private int timer_push_button=0;
 /**
  * Same kind of 0 to 9 grey index, used only by DisplayInsertCoin.
  */
 int insert_coin_color=0;
 private int level;
 /**
  * Remaining time, which is also the pixel width of the red bar drawn from x=100. Its start value
  * of 505 makes the bar span x=100 to 605.
  */
 private int time;
 private int timer_time; // decrement time when equals 0
 /**
  * Derived as skill*5+8, so skill 0 to 5 gives 8 to 33. It is passed to BallPool and to every
  * AddBall.
  */
 private int max_ball_speed;
 /**
  * Set once the game images have been awaited, so later rounds skip every image wait.
  */
 private boolean all_images_loaded;
 public PangThread(PangApplet _applet, PangMediaTracker _tracker)
 {
  applet=_applet;
  tracker=_tracker;
  all_images_loaded=false;
 }
 public void AddLife(int player_idx)
 {
  player_lives[player_idx]++;
  DisplayLives(player_idx);
 }
 public void AddScore(int player_idx,int points)
 {
  EraseScore(player_idx);
  player_score[player_idx]+=points;
  DisplayScore(player_idx);
 }
 /**
  * Called once per turn while balls are not frozen. Every fifth call removes one unit of time and
  * paints a black one-pixel column over the bar's right end: time 505 becomes 504 and x=604 goes
  * black. When time reaches 0, each present player is killed.
  */
 void DecrementTime()
 {
  timer_time--;
  if (timer_time==0)
  {
   time--;
   timer_time=5;
   applet.DrawVerticalLine(Color.black,100+time,482,492);
   if (time==0)
    for (int i=0;i<2;i++)
     if (player[i]!=null)
      player[i].Die();
  }
 }
 // Demo returns 0 if space is pressed, 1 if enter is pressed
 // or -1 if the demo player died
 private int Demo() throws InterruptedException,MalformedURLException
 {
  // The demo plays seat 0 at a fixed stage. Space returns 0 and Enter returns 1, and run passes
  // that result to Game as the seat index, so Enter starts a game for the second seat.
  applet.SetDemoMode();
  // Skill 3 gives 3*5+8 = 23.
  max_ball_speed=3*5+8; // skill level 3
  applet.ClearScreen();
  // Prepare the pools
  if (!all_images_loaded)
  {
   // The GAME images are needed only in play. Presentation waits for ACCESSING and PRESENTATION.
   tracker.WaitForImages(PangMediaTracker.GAME_ID);
  }
  all_images_loaded=true;
  player=new Player[2];
  player_score=new int[2];
  player_lives=new int[2];
  x0_player=new int[2];
  y0_player=new int[2];
  for (int i=0;i<2;i++)
  {
   player_score[i]=0;
   player_lives[i]=0;
  }
  // Only seat 0 gets a life, so InitCurrentLevel creates just that Player, and seat 1 keeps its
  // push-button prompt.
  player_lives[0]=1;
   
  block_pool=new BlockPool(applet,tracker);
  bonus_pool=new BonusPool(applet,tracker,block_pool);
  block_pool.SetBonusPool(bonus_pool);
  explosion_pool=new ExplosionPool(applet,tracker);
  ball_pool=new BallPool(applet,tracker,block_pool,bonus_pool,explosion_pool,max_ball_speed);
  
  harpoon_pool=new HarpoonPool(applet,tracker,this,block_pool,ball_pool);
  shot_pool=new ShotPool(applet,tracker,this,block_pool,ball_pool);
  ladder_pool=new LadderPool(applet,tracker);
  tracker.StartLoadingSounds();
 
  // The demo is fixed on stage 29, so its layout comes from the "level29" parameter.
  level=29;
  
  String level_str=applet.getParameter("level"+level);
  time=505;
  timer_time=5; // call it to decrement time every 5 turns (every 0.25 second)

  InitCurrentLevel(level_str);
  DisplayGameScreen();
  Runtime.getRuntime().gc(); // run the garbage collect to free the memory
  // Clears any key left from the presentation, so that only keys pressed during the demo can end
  // it.
  applet.ForgetLastPressedKey();
  do
  {
   OneDemoTurn(); // loops here until the game is over
   if (applet.LastPressedKey()==KeyEvent.VK_SPACE)
   {
    applet.HideBackground();
    applet.ResetDemoMode();
    applet.WaitForAllKeysReleased();
    return 0;
   }
   if (applet.LastPressedKey()==KeyEvent.VK_ENTER)
   {
    applet.HideBackground();
    applet.ResetDemoMode();
    applet.WaitForAllKeysReleased();
    return 1;
   }
   // The dying animation keeps playing until Player reports it done. A random die1 to die9 sound
   // is chosen, and -1 sends run on to the hall of fame.
   if (player[0].IsDying()) // game is over
   {
    int snd_nb=applet.RandomInt(9)+1;
    applet.PlaySound("die"+snd_nb+".au");
    do
    {
     bonus_pool.DisplayAllBonuses();
     explosion_pool.DisplayAllExplosions();
     harpoon_pool.DisplayAllHarpoons();
     shot_pool.DisplayAllShots();
     ball_pool.DisplayAllBalls();
     block_pool.DisplayAllBlocks();
     player[0].Move();
     DisplayPushButton(1);
     applet.RefreshScreen(50);
    }
    while (player[0].IsDying());
    applet.HideBackground();
    applet.ResetDemoMode();
    return -1;
   }
   if (!ball_pool.IsFrozen()) DecrementTime(); // pause the timer while the balls are frozen
  }
  while (true);
 }
 /**
  * Draws the static frame, labels, time bar and each seat's panel, then copies the result to the
  * background layer, so that sprites drawn later leave the frame intact.
  */
 void DisplayGameScreen() throws InterruptedException
 {
  applet.ClearScreen();
  // Brick columns 10 px wide at x=0 and x=618, running from y=378 down to 508.
  for (int i=378;i<518;i+=10)
  {
   applet.DrawClippedImage(tracker.brick_img,0,i,0,i,10,10,applet);
   applet.DrawClippedImage(tracker.brick_img,618,i,618,i,10,10,applet);
  }
  // Two brick rows at y=458 and y=508. Starting at x=-10 shifts the 20 px bricks half a brick past
  // the left edge.
  for (int i=-10;i<628;i+=20)
  {
   applet.DrawImage(tracker.brick_img,i,458,applet);
   applet.DrawImage(tracker.brick_img,i,508,applet);
  }
  String text_player="PLAYER",text_time="TIME",text_stage="STAGE";
  if (applet.getParameter("text_player")!=null) text_player=applet.getParameter("text_player").toUpperCase();
  if (applet.getParameter("text_time")!=null) text_time=applet.getParameter("text_time").toUpperCase();
  if (applet.getParameter("text_stage")!=null) text_stage=applet.getParameter("text_stage").toUpperCase();
  String text=text_player+"-1";
  applet.DrawString(text,applet.font2,Color.white,20,408);
  // Measures the player-2 label so that it ends at x=608, mirroring player 1's label at x=20.
  int width=applet.mfont2.stringWidth(text_player+"-2");
  text=text_player+"-2";
  applet.DrawString(text,applet.font2,Color.white,608-width,408);
  applet.DrawString(text_time,applet.font2,Color.white,20,492);
  applet.DrawCenteredString(text_stage,applet.font2,Color.white,408);
  // The bar's width is the current time, so a redraw after a death shows the time that remains,
  // not a full bar.
  applet.FillRect(Color.red,100,482,time,10);
  applet.DrawCenteredString(String.valueOf(level),applet.font2,Color.white,428);
  // Seats with no lives get the prompt in place of score and life icons.
  for (int i=0;i<2;i++)
   if (player_lives[i]==0)
    DisplayPushButton(i);
   else
   {
    DisplayScore(i);
    DisplayLives(i);
   }
  applet.RefreshBackground();
  applet.RefreshWholeScreen(0);
 }

 // names, scores, stages are arrays of 10 strings, each
 void DisplayHallOfFame(String names[],String scores[],String stages[],int highlighted)
 {
  // Row i is drawn at y=150+30*i, so rank 10 lands at y=420. A highlighted value of -1 matches no
  // row, so every row stays grey.
  String rank[]={"1.","2.","3.","4.","5.","6.","7.","8.","9.","10."};
  
  applet.ClearScreen();
  String text="HALL OF FAME";
  if (applet.getParameter("text_hall_of_fame")!=null) text=applet.getParameter("text_hall_of_fame");
  applet.DrawCenteredString(text,applet.font1,Color.red,60);
  for (int i=0;i<10;i++)
  {
   Color color=applet.grey_colors[2];
   if (highlighted==i) color=Color.white;
   applet.DrawString(rank[i],applet.font1,color,20,150+30*i);
   applet.DrawString(names[i],applet.font1,color,90,150+30*i);
   applet.DrawString(scores[i],applet.font1,color,380,150+30*i);
   applet.DrawString(stages[i],applet.font1,color,500,150+30*i);
  }
 }
 /**
  * Each call draws the text in the next of ten greys, so repeated calls make it pulse over ten
  * frames.
  */
 void DisplayInsertCoin()
 {
  String text="INSERT COIN";
  if (applet.getParameter("text_coin")!=null) text=applet.getParameter("text_coin");
  applet.DrawCenteredString(text,applet.font1,applet.grey_colors[insert_coin_color],515);
  insert_coin_color++;
  if (insert_coin_color==10) insert_coin_color=0;
 }
 /**
  * Seat 0's icons run right from x=20 and seat 1's run left from x=592; with three lives these are
  * x=20,40,60 and x=592,572,552. Nothing is erased here, so a lost icon disappears only when
  * DisplayGameScreen redraws the panel.
  */
 public void DisplayLives(int player_idx)
 {
  if (player_idx==0)
  {
   for (int i=0;i<player_lives[0];i++)
    applet.DrawImage(tracker.life_img[0],20+20*i,438,applet);
  }
  else
  {
   for (int i=0;i<player_lives[1];i++)
    applet.DrawImage(tracker.life_img[1],592-20*i,438,applet);
  }
 }
 /**
  * Seat 0's text starts at x=20, and seat 1's is right-aligned to end at x=608. Each call advances
  * the shared blink index.
  */
 void DisplayPushButton(int player_idx)
 {
  String text="PUSH BUTTON";
  if (applet.getParameter("text_button")!=null) text=applet.getParameter("text_button");
  if (player_idx==0)
  {
   applet.DrawString(text,applet.font2,applet.grey_colors[timer_push_button],20,428);
  }
  else
  {
   int width=applet.mfont2.stringWidth(text);
   applet.DrawString(text,applet.font2,applet.grey_colors[timer_push_button],608-width,428);
  }
  timer_push_button++;
  if (timer_push_button==10) timer_push_button=0;
 }
 /**
  * Seat 0's score is right-aligned to end at x=120, and seat 1's starts at x=508. EraseScore uses
  * the same positions, so it must run before the score value changes, which is how AddScore orders
  * it.
  */
 void DisplayScore(int player_idx)
 {
  String text=String.valueOf(player_score[player_idx]);
  if (player_idx==0)
  {
   int width=applet.mfont2.stringWidth(text);
   applet.DrawString(text,applet.font2,Color.white,120-width,428);
  }
  else
   applet.DrawString(text,applet.font2,Color.white,508,428);
 }
 /**
  * Ranks a finished seat's score against the ten stored entries, shifts lower entries down, lets
  * the player type a name in place, and then tries to submit the new entry over HTTP.
  */
 void EndOfGame(int player_idx) throws InterruptedException,NumberFormatException
 {
  // read the Hall of Fame
  String names[]=new String[10];
  String scores[]=new String[10];
  String stages[]=new String[10];
  ReadHallOfFame(names,scores,stages);
  // check if the player enters the Hall Of Fame
  int integer_scores[]=new int[10];
  // A score line that is not a plain integer throws NumberFormatException out of this method.
  for (int i=0;i<10;i++) integer_scores[i]=Integer.parseInt(scores[i]);
  int new_player_score=player_score[player_idx];
  int line=0;
  while (line<10&&new_player_score<=integer_scores[line]) line++;
  if (line==10) return; // not in the Hall Of Fame
  for (int i=9;i>line;i--) // move the worst players down
  {
   names[i]=names[i-1];
   scores[i]=scores[i-1];
   stages[i]=stages[i-1];
  }
  // now store the current player in line 'line'
  names[line]=""; // ask for name
  scores[line]=String.valueOf(new_player_score);
  // A level counter of 51 is recorded as finished. Any other value is recorded as the stage
  // reached.
  if (level==51)
  {
   stages[line]="finished";
   if (applet.getParameter("text_finished")!=null) stages[line]=applet.getParameter("text_finished");
  }
  else
  {
   stages[line]="stage "+level;
   if (applet.getParameter("text_stage")!=null) stages[line]=applet.getParameter("text_stage")+" "+level;
  }
  DisplayHallOfFame(names,scores,stages,line);
  // ask for name
  String player_str="Player-"+(player_idx+1);
  if (applet.getParameter("text_player")!=null) player_str=applet.getParameter("text_player")+"-"+(player_idx+1);
  applet.DrawCenteredString(player_str,applet.font1,Color.white,498);
  applet.RefreshScreen(0);
  int grey_pos=0;
  // The blinking cursor is a square with sides equal to the font ascent. Taking the ascent off the
  // baseline row puts the square's top level with the text.
  int dw=applet.mfont1.getAscent();
  int x=90;
  int y=150+30*line-dw;
  applet.ForgetLastPressedKey();
  // Polls the last key every 80 ms and clears it, so that each key press is handled once. Enter
  // ends the input.
  while (true)
  {
   int last_key=applet.LastPressedKey();
   applet.ForgetLastPressedKey();
   if (last_key==KeyEvent.VK_ENTER) break;
   // Redraws the whole old name in black before shortening it, because glyph widths vary and a
   // partial erase could leave pixels behind.
   if (last_key==KeyEvent.VK_BACK_SPACE&&names[line].length()>0)
   {
    applet.DrawString(names[line],applet.font1,Color.black,90,150+30*line);
    applet.FillRect(Color.black,x,y,dw,dw);
    names[line]=names[line].substring(0,names[line].length()-1);
    applet.DrawString(names[line],applet.font1,Color.white,90,150+30*line);
    x=90+applet.mfont1.stringWidth(names[line]);
   }
   // Accepts key codes from space to 255 as characters. The 250 px cap keeps the name, which
   // starts at x=90, short of the score column at x=380.
   if (last_key>=KeyEvent.VK_SPACE&&last_key<=255)
   {
    String new_string=names[line].concat(String.valueOf((char) last_key));
    int string_width=applet.mfont1.stringWidth(new_string);
    if (string_width<250)
    {
     names[line]=new_string;
     applet.FillRect(Color.black,x,y,dw,dw);
     applet.DrawString(names[line],applet.font1,Color.white,90,150+30*line);
     x=90+string_width;
    }
   }
   applet.FillRect(applet.grey_colors[grey_pos],x,y,dw,dw);
   grey_pos++;
   if (grey_pos==10) grey_pos=0;
   applet.RefreshScreen(80);
  }
  player_str="Player-"+(player_idx+1);
  if (applet.getParameter("text_player")!=null) player_str=applet.getParameter("text_player")+"-"+(player_idx+1);
  applet.FillRect(Color.black,x,y,dw,dw);
  applet.DrawCenteredString(player_str,applet.font1,Color.black,498);
  // send e-mail with results
  try
  {
   String text="Submitting your score by e-mail...";
   if (applet.getParameter("text_submit")!=null) text=applet.getParameter("text_submit");
   applet.DrawCenteredString(text,applet.font1,Color.white,498);
   applet.RefreshScreen(2000); // pause two seconds so that the player can see the text
   applet.DrawCenteredString(text,applet.font1,Color.black,498);

   String query="TO=" + URLEncoder.encode("scores@mail.example")
    + "&FROM=" + URLEncoder.encode("scores@mail.example")
    + "&SUBJECT=highscore"
    + "&COMMENTS=" + URLEncoder.encode("name: " + names[line] + "\n"
    + "score: " + scores[line] + "\n"
    + "stage: " + stages[line]);
   URL url=new URL(applet.getDocumentBase(),"/cgi-bin/mailer?"+query);
   // in local mode, use the remote mailer
   if (url.getProtocol().compareTo("file")==0)
    url=new URL("http://www.multimania.com/cgi-bin/mailer?"+query);
   // The request is made only at this call. Its result is not used beyond the absence of an
   // exception.
   url.getContent();
   String ok="OK!";
   if (applet.getParameter("text_ok")!=null) ok=applet.getParameter("text_ok");
   applet.DrawCenteredString(ok,applet.font1,Color.white,498);
   applet.RefreshScreen(1000); // pause one second so that the player can see the text
   applet.DrawCenteredString(ok,applet.font1,Color.black,498);
  }
  catch (Exception e)
  {
   applet.DrawCenteredString("Exception: "+e,applet.font2,Color.white,498);
   applet.RefreshScreen(5000); // pause five seconds so that the player can see the text
   applet.DrawCenteredString("Exception: "+e,applet.font2,Color.black,498);
  }
 }

 /**
  * The chosen seat moves a cursor over a grid of 8 columns in which level = 8*y + x + 1. Row 6
  * holds only x=0 and x=1, so the choices run from 1 to 50.
  */
 void EnterFirstLevel(int player_idx) throws InterruptedException
 {
  applet.NewLevelBackground(0);
  applet.StartLoadingBackground();
  int x=0,y=0; // x between 0 an 7, y between 0 and 6
  boolean valid;
  level=1;
  DisplayGameScreen();
  Sprite cursor=new Sprite(applet,0);
  cursor.Activate(tracker.cursor_img,10,12,76,52);
  applet.RefreshScreen(0);
  // The loop ends only when the choosing seat presses fire. Meanwhile any seat with no lives can
  // press fire to join with 4 lives.
  while (applet.IsFirePressed(player_idx)!=1)
  {
   // With valid set, at most one direction is taken per pass, so a diagonal press moves along one
   // axis only.
   valid=false;
   // check the moves
   if (applet.IsLeftPressed(player_idx)==1&&x>0)
   {
    valid=true;
    x--;
    // A horizontal step is 19 frames of 4 px, which is 76 px. The shown number changes at frame
    // 10, midway through the slide.
    for (int j=0;j<19;j++)
    {
     for (int k=0;k<2;k++)
      if (player_lives[k]==0)
      {
       DisplayPushButton(k);
       if (applet.IsFirePressed(k)==1)
       {
        player_score[k]=0;
        player_lives[k]=4;
        ErasePushButton(k);
        DisplayScore(k);
        DisplayLives(k);
       }
      }
     if (j==10)
     {
      applet.DrawCenteredString(String.valueOf(level),applet.font2,Color.black,428);
      level--;
      applet.DrawCenteredString(String.valueOf(level),applet.font2,Color.white,428);
     }
     cursor.Move(tracker.cursor_img,-4,0,0,0);
     applet.RefreshScreen(50);
    }
   }
   // Moving right is allowed up to x=7 on rows 0 to 5, but only to x=1 on row 6, which keeps the
   // choice within 1 to 50.
   if (!valid&&applet.IsRightPressed(player_idx)==1&&((y==6&&x<1)||(y<6&&x<7)))
   {
    valid=true;
    x++;
    for (int j=0;j<19;j++)
    {
     for (int k=0;k<2;k++)
      if (player_lives[k]==0)
      {
       DisplayPushButton(k);
       if (applet.IsFirePressed(k)==1)
       {
        player_score[k]=0;
        player_lives[k]=4;
        ErasePushButton(k);
        DisplayScore(k);
        DisplayLives(k);
       }
      }
     if (j==10)
     {
      applet.DrawCenteredString(String.valueOf(level),applet.font2,Color.black,428);
      level++;
      applet.DrawCenteredString(String.valueOf(level),applet.font2,Color.white,428);
     }
     cursor.Move(tracker.cursor_img,4,0,0,0);
     applet.RefreshScreen(50);
    }
   }
   if (!valid&&applet.IsUpPressed(player_idx)==1&&y>0)
   {
    valid=true;
    y--;
    // A vertical step is 13 frames of 4 px, which is 52 px. The level changes by 8 at frame 7.
    for (int j=0;j<13;j++)
    {
     for (int k=0;k<2;k++)
      if (player_lives[k]==0)
      {
       DisplayPushButton(k);
       if (applet.IsFirePressed(k)==1)
       {
        player_score[k]=0;
        player_lives[k]=4;
        ErasePushButton(k);
        DisplayScore(k);
        DisplayLives(k);
       }
      }
     if (j==7)
     {
      applet.DrawCenteredString(String.valueOf(level),applet.font2,Color.black,428);
      level-=8;
      applet.DrawCenteredString(String.valueOf(level),applet.font2,Color.white,428);
     }
     cursor.Move(tracker.cursor_img,0,-4,0,0);
     applet.RefreshScreen(50);
    }
   }
   // Row 6 can be entered only from x=0 or 1, the only cells that row has.
   if (!valid&&applet.IsDownPressed(player_idx)==1&&(y<5||(y==5&&x<2)))
   {
    valid=true;
    y++;
    for (int j=0;j<13;j++)
    {
     for (int k=0;k<2;k++)
      if (player_lives[k]==0)
      {
       DisplayPushButton(k);
       if (applet.IsFirePressed(k)==1)
       {
        player_score[k]=0;
        player_lives[k]=4;
        ErasePushButton(k);
        DisplayScore(k);
        DisplayLives(k);
       }
      }
     if (j==7)
     {
      applet.DrawCenteredString(String.valueOf(level),applet.font2,Color.black,428);
      level+=8;
      applet.DrawCenteredString(String.valueOf(level),applet.font2,Color.white,428);
     }
     cursor.Move(tracker.cursor_img,0,4,0,0);
     applet.RefreshScreen(50);
    }
   }
   // With no move, the loop still blinks the prompts, keeps joins possible and redraws the cursor
   // every 50 ms.
   if (!valid)
   {
    for (int k=0;k<2;k++)
     if (player_lives[k]==0)
     {
      DisplayPushButton(k);
      if (applet.IsFirePressed(k)==1)
      {
       player_score[k]=0;
       player_lives[k]=4;
       ErasePushButton(k);
       DisplayScore(k);
       DisplayLives(k);
      }
     }
    cursor.Move(tracker.cursor_img,0,0,0,0);
    applet.RefreshScreen(50);
   }
  }
  applet.WaitForAllKeysReleased();
  cursor.Destroy();
 }
 // return the skill level
 int EnterSkillLevel(int player_idx) throws InterruptedException
 {
  String levels[]={
   "Rookie, be kind with me","Pang? I heard about it...","Oh yes, I know this game",
   "Look at me, I teach you","Jean-Claude Van Damme is my brother","You can call me Steven Seagal"
  };
  for (int i=0;i<6;i++)
   if (applet.getParameter("text_skill"+(i+1))!=null)
    levels[i]=applet.getParameter("text_skill"+(i+1));
  int skill_level=0;
  String title="Choose your skill level:";
  if (applet.getParameter("text_choose")!=null) title=applet.getParameter("text_choose");
  applet.ClearScreen();
  applet.DrawCenteredString(title,applet.font1,Color.red,70);
  for (int i=0;i<levels.length;i++)
   applet.DrawCenteredString(levels[i],applet.font1,applet.grey_colors[2],170+50*i);
  applet.RefreshScreen(0);
  int grey_pos=2;
  while (true)
  {
   int previous_skill_level=skill_level;
   if (applet.IsDownPressed(player_idx)==1&&skill_level<5)
   {
    applet.WaitForAllKeysReleased();
    skill_level++;
   }
   if (applet.IsUpPressed(player_idx)==1&&skill_level>0)
   {
    applet.WaitForAllKeysReleased();
    skill_level--;
   }
   if (applet.IsFirePressed(player_idx)==1)
   {
    applet.WaitForAllKeysReleased();
    break;
   }
   // The entry left behind goes back to plain grey, and the current entry is drawn in the next
   // pulsing grey.
   if (skill_level!=previous_skill_level)
    applet.DrawCenteredString(levels[previous_skill_level],applet.font1,applet.grey_colors[2],170+50*previous_skill_level);
   applet.DrawCenteredString(levels[skill_level],applet.font1,applet.grey_colors[grey_pos],170+50*skill_level);
   grey_pos++;
   if (grey_pos==10) grey_pos=0;
   applet.RefreshScreen(80);
  }
  return skill_level;
 }
 /**
  * Redraws the prompt text in black at the same place DisplayPushButton used.
  */
 void ErasePushButton(int player_idx)
 {
  String text="PUSH BUTTON";
  if (applet.getParameter("text_button")!=null) text=applet.getParameter("text_button");
  if (player_idx==0)
  {
   applet.DrawString(text,applet.font2,Color.black,20,428);
  }
  else
  {
   int width=applet.mfont2.stringWidth(text);
   applet.DrawString(text,applet.font2,Color.black,608-width,428);
  }
 }
 void EraseScore(int player_idx)
 {
  String text=String.valueOf(player_score[player_idx]);
  if (player_idx==0)
  {
   int width=applet.mfont2.stringWidth(text);
   applet.DrawString(text,applet.font2,Color.black,120-width,428);
  }
  else
  {
   applet.DrawString(text,applet.font2,Color.black,508,428);
  }
 }
 // Game makes the player play until he finishes/dies
 private void Game(int player_idx) throws InterruptedException,MalformedURLException
 {
  max_ball_speed=EnterSkillLevel(player_idx)*5+8;
  applet.ClearScreen();
  // Prepare the pools
  if (!all_images_loaded)
  {
   tracker.WaitForImages(PangMediaTracker.GAME_ID);
  }
  all_images_loaded=true;
  player=new Player[2];
  player_score=new int[2];
  player_lives=new int[2];
  x0_player=new int[2];
  y0_player=new int[2];
  for (int i=0;i<2;i++)
  {
   player_score[i]=0;
   player_lives[i]=0;
  }
  // Only the seat that started the game gets lives now. The other seat can join later with fire.
  player_lives[player_idx]=4;
   
  // The level is chosen before the pools exist. DisplayGameScreen, called inside it, only needs
  // player_lives, level and time.
  time=505;
  EnterFirstLevel(player_idx);
  
  block_pool=new BlockPool(applet,tracker);
  bonus_pool=new BonusPool(applet,tracker,block_pool);
  block_pool.SetBonusPool(bonus_pool);
  explosion_pool=new ExplosionPool(applet,tracker);
  ball_pool=new BallPool(applet,tracker,block_pool,bonus_pool,explosion_pool,max_ball_speed);
  
  harpoon_pool=new HarpoonPool(applet,tracker,this,block_pool,ball_pool);
  shot_pool=new ShotPool(applet,tracker,this,block_pool,ball_pool);
  ladder_pool=new LadderPool(applet,tracker);
  tracker.StartLoadingSounds();
 
  // Each pass of the outer loop plays one level number. The labelled inner loop replays that same
  // level after a death.
  do
  {
   String level_str=applet.getParameter("level"+level);
   // A missing "levelN" parameter means there are no more levels. Each seat still playing goes to
   // EndOfGame, and then the game-over screen is shown.
   if (level_str==null)
   {
    applet.HideBackground();
    int i=0;
    while (i<2)
    {
     if (player[i]!=null) EndOfGame(i);
     i++;
    }
    GameOver();
    return;
   }
   retry:
   do
   {
    // Each attempt, including a retry after a death, starts with full time and the level rebuilt
    // from its description.
    time=505;
    timer_time=5; // call it to decrement time every 5 turns (every 0.25 second)

    InitCurrentLevel(level_str);
    DisplayGameScreen();
    GetReady();
    Runtime.getRuntime().gc(); // run the garbage collect to free the memory
    while (true) // loop here until the level is over
    {
     OneTurn();
     // Once the last ball is gone, 50 more turns (about 2.5 s at 50 ms each) let explosions and
     // bonuses finish before the level ends.
     if (ball_pool.IsEmpty()) // end of the level if all balls are destroyed
     {
      for (int i=0;i<50;i++) OneTurn();
      break;
     }
     boolean dying=false;
     for (int i=0;i<2;i++) if (player[i]!=null&&player[i].IsDying())
      dying=true;
     if (dying==true) // a player is dying
     {
      int snd_nb=applet.RandomInt(9)+1;
      applet.PlaySound("die"+snd_nb+".au");
      // Keeps animating the dying players and only redraws the others. The loop ends once no
      // player is still dying.
      do
      {
       bonus_pool.DisplayAllBonuses();
       explosion_pool.DisplayAllExplosions();
       harpoon_pool.DisplayAllHarpoons();
       shot_pool.DisplayAllShots();
       ball_pool.DisplayAllBalls();
       block_pool.DisplayAllBlocks();
       boolean alive=false;
       for (int i=0;i<2;i++)
       {
        if (player[i]!=null)
        {
         if (player[i].IsDying())
         {
          player[i].Move();
          if (player[i].IsDying()) alive=true;
         }
         else player[i].Display();
        }
        else DisplayPushButton(i);
       }
       applet.RefreshScreen(50);
       if (!alive) break;
      }
      while (true);
      // A player whose death animation has finished loses a life. At zero, that seat enters the
      // hall of fame and is freed so it can rejoin.
      for (int i=0;i<2;i++)
      {
       if (player[i]!=null&&!player[i].IsActive())
       {
        player_lives[i]--;
        if (player_lives[i]==0)
        {
         applet.HideBackground();
         EndOfGame(i);
         applet.ShowBackground();
         player[i]=null;
        }
       }
      }
      if (player[0]==null&&player[1]==null)
      {
       GameOver();
       applet.HideBackground();
       return;
      }
      // The surviving seats replay the level from its start with reset time.
      continue retry; // replay the same level
     }
     if (applet.IsNextLevelPressed()==1) break; // skip to the next level
     if (!ball_pool.IsFrozen()) DecrementTime();
    }
    // Plays one of end_level1 to end_level11, converts the remaining time into points, and moves
    // on to the next level number.
    int snd_nb=applet.RandomInt(11)+1;
    applet.PlaySound("end_level"+snd_nb+".au");
    TimeBonus();
    level++;
    break;
   }
   while (true);
  }
  while (true);
 }
 /**
  * The full redraw restores the panel and time bar. After that, 200 frames of 50 ms show the
  * game-over sprite for about 10 s.
  */
 void GameOver() throws InterruptedException
 {
  applet.PlaySound("game_over.au");
  DisplayGameScreen();
  Sprite sprite=new Sprite(applet,0);
  sprite.Activate(tracker.game_over_img,214,179,200,30);
  for (int i=0;i<200;i++)
  {
   bonus_pool.DisplayAllBonuses();
   explosion_pool.DisplayAllExplosions();
   harpoon_pool.DisplayAllHarpoons();
   shot_pool.DisplayAllShots();
   ball_pool.DisplayAllBalls();
   block_pool.DisplayAllBlocks();
   for (int j=0;j<2;j++)
    if (player[j]==null) DisplayPushButton(j);
   sprite.Move(tracker.game_over_img,0,0,0,0);
   applet.RefreshScreen(50);
  }
  sprite.Destroy();
 }
 /**
  * Shows the ready sprite for 40 frames of 50 ms, about 2 s, over the frozen level.
  */
 void GetReady()
 {
  int snd_nb=applet.RandomInt(2)+1;
  applet.PlaySound("get_ready"+snd_nb+".au");
  Sprite sprite=new Sprite(applet,0);
  sprite.Activate(tracker.get_ready_img,214,179,200,30);
  for (int i=0;i<40;i++)
  {
   bonus_pool.DisplayAllBonuses();
   explosion_pool.DisplayAllExplosions();
   harpoon_pool.DisplayAllHarpoons();
   shot_pool.DisplayAllShots();
   ball_pool.DisplayAllBalls();
   block_pool.DisplayAllBlocks();
   for (int j=0;j<2;j++)
    if (player[j]!=null) player[j].Display();
    else DisplayPushButton(j);
   sprite.Move(tracker.get_ready_img,0,0,0,0);
   applet.RefreshScreen(50);
  }
  sprite.Destroy();
 }
 // returns the player who wants to play (0 or 1), or -1 if the player wants to see the presentation screen
 int HallOfFame() throws InterruptedException
 {
  // read the Hall of Fame and display it
  String names[]=new String[10];
  String scores[]=new String[10];
  String stages[]=new String[10];
  ReadHallOfFame(names,scores,stages);
  DisplayHallOfFame(names,scores,stages,-1);
  for (int i=0;i<400;i++)
  {
   DisplayInsertCoin();
   applet.RefreshScreen(50);
   if (applet.IsFirePressed(0)==1)
   {
    applet.WaitForAllKeysReleased();
    return 0;
   }
   if (applet.IsFirePressed(1)==1)
   {
    applet.WaitForAllKeysReleased();
    return 1;
   }
  }
  return -1; // if nothing is pressed coming back to the presentation screen
 }

 // Init the current level according to the current level string 'level_str'
 void InitCurrentLevel(String level_str) throws InterruptedException
 {
  block_pool.RemoveAllBlocks();
  ball_pool.RemoveAllBalls();
  explosion_pool.RemoveAllExplosions();
  bonus_pool.RemoveAllBonuses();
  harpoon_pool.RemoveAllHarpoons();
  shot_pool.RemoveAllShots();
  ladder_pool.RemoveAllLadders();
  for (int i=0;i<2;i++)
   player[i]=null;
  // Expected tokens, in order: "player1 x y player2 x y", "nb_blocks N" then N times "block x y
  // horizontal|vertical length iced|fixed|destroyable", "nb_balls N" then N times "ball x y vx
  // big|medium|small|tiny", and "nb_ladders N" then N times "ladder x y length".
  StringTokenizer tokenizer=new StringTokenizer(level_str);
  // On a bad token the method reports to standard error and returns early, so only the objects
  // added before that point exist. The background load starts only after a full parse.
  try
  {
   applet.NewLevelBackground(level);
   for (int i=0;i<2;i++)
   {
    if (tokenizer.nextToken().compareTo("player"+(i+1))!=0)
    {
     System.err.println("'player"+(i+1)+"' token awaited");
     return;
    }
    try
    {
     x0_player[i]=Integer.parseInt(tokenizer.nextToken());
     y0_player[i]=Integer.parseInt(tokenizer.nextToken());
     // A Player is created only for seats with lives, but the start point is stored for both
     // seats, so that a later join can use it.
     if (player_lives[i]!=0) player[i]=new Player(applet,tracker,this,harpoon_pool,shot_pool,block_pool,ball_pool,bonus_pool,
      ladder_pool,x0_player[i],y0_player[i],i);
    }
    catch (NumberFormatException e)
    {
     System.err.println("NumberFormatException in 'player"+(i+1)+"' section");
     return;
    }
   }
   if (tokenizer.nextToken().compareTo("nb_blocks")!=0)
   {
    System.err.println("'nb_blocks' token awaited");
    return;
   }
   int i=0;
   int nb_blocks=0;
   try
   {
    nb_blocks=Integer.parseInt(tokenizer.nextToken());
   }
   catch (NumberFormatException e)
   {
    System.err.println("NumberFormatException in 'nb_blocks' section");
    return;
   }
   while (i<nb_blocks)
   {
    if (tokenizer.nextToken().compareTo("block")!=0)
    {
     System.err.println("'block' token awaited");
     return;
    }
    try
    {
     int x=Integer.parseInt(tokenizer.nextToken());
     int y=Integer.parseInt(tokenizer.nextToken());
     String direction=tokenizer.nextToken();
     int length=Integer.parseInt(tokenizer.nextToken());
     String type_str=tokenizer.nextToken();
     // Block type defaults to iced and is then checked, so any word other than fixed or
     // destroyable must be iced to be accepted.
     int type=Block.ICED;
     if (type_str.compareTo("fixed")==0) type=Block.FIXED;
     else if (type_str.compareTo("destroyable")==0) type=Block.DESTROYABLE;
     else if (type_str.compareTo("iced")!=0)
     {
      System.err.println("'iced', 'fixed' or 'destroyable' token awaited in block "+i);
      return;
     }
     int orientation=Block.VERTICAL;
     if (direction.compareTo("horizontal")==0) orientation=Block.HORIZONTAL;
     else if (direction.compareTo("vertical")!=0)
     {
      System.err.println("'horizontal' or 'vertical' token awaited in block "+i);
      return;
     }
     block_pool.AddBlock(x,y,length,orientation,type);
     i++;
    }
    catch (NumberFormatException e)
    {
     System.err.println("NumberFormatException in block "+i);
     return;
    }
   }
   if (tokenizer.nextToken().compareTo("nb_balls")!=0)
   {
    System.err.println("'nb_balls' token awaited");
    return;
   }
   i=0;
   int nb_balls=0;
   try
   {
    nb_balls=Integer.parseInt(tokenizer.nextToken());
   }
   catch (NumberFormatException e)
   {
    System.err.println("NumberFormatException in 'nb_balls' section");
    return;
   }
   while (i<nb_balls)
   {
    if (tokenizer.nextToken().compareTo("ball")!=0)
    {
     System.err.println("'ball' token awaited");
     return;
    }
    try
    {
     int x=Integer.parseInt(tokenizer.nextToken());
     int y=Integer.parseInt(tokenizer.nextToken());
     // The horizontal speed is written as an integer and widened to double.
     double vx=Integer.parseInt(tokenizer.nextToken());
     double vy=0; // initially always starts with vy=0
     String ball_size=tokenizer.nextToken();
     // The size words map to indices 0 to 3, from big down to tiny.
     if (ball_size.compareTo("big")==0) ball_pool.AddBall(x,y,vx,vy,0,max_ball_speed,false,0);
     else if (ball_size.compareTo("medium")==0) ball_pool.AddBall(x,y,vx,vy,1,max_ball_speed,false,0);
     else if (ball_size.compareTo("small")==0) ball_pool.AddBall(x,y,vx,vy,2,max_ball_speed,false,0);
     else if (ball_size.compareTo("tiny")==0) ball_pool.AddBall(x,y,vx,vy,3,max_ball_speed,false,0);
     else
     {
      System.err.println("'big', 'medium', 'small' or 'tiny' token awaited in ball "+i);
      return;
     }
     i++;
    }
    catch (NumberFormatException e)
    {
     System.err.println("NumberFormatException in ball "+i);
     return;
    }
   }
   if (tokenizer.nextToken().compareTo("nb_ladders")!=0)
   {
    System.err.println("'nb_ladders' token awaited");
    return;
   }
   i=0;
   int nb_ladders=0;
   try
   {
    nb_ladders=Integer.parseInt(tokenizer.nextToken());
   }
   catch (NumberFormatException e)
   {
    System.err.println("NumberFormatException in 'nb_ladders' section");
    return;
   }
   while (i<nb_ladders)
   {
    if (tokenizer.nextToken().compareTo("ladder")!=0)
    {
     System.err.println("'ladder' token awaited");
     return;
    }
    try
    {
     int x=Integer.parseInt(tokenizer.nextToken());
     int y=Integer.parseInt(tokenizer.nextToken());
     int length=Integer.parseInt(tokenizer.nextToken());
     ladder_pool.AddLadder(x,y,length);
     i++;
    }
    catch (NumberFormatException e)
    {
     System.err.println("NumberFormatException in ladder "+i);
     return;
    }
   }
   applet.StartLoadingBackground();
  }
  catch (NoSuchElementException e) // end of the level
  {
   System.err.println("End of level description reached");
  }
 }

 /**
  * Moves every pool once, then the demo player, blinks seat 1's prompt and waits 50 ms.
  */
 void OneDemoTurn() throws InterruptedException
 {
  bonus_pool.MoveAllBonuses();
  explosion_pool.MoveAllExplosions();
  harpoon_pool.MoveAllHarpoons();
  shot_pool.MoveAllShots();
  ball_pool.MoveAllBalls();
  block_pool.MoveAllBlocks();
  player[0].Move();
  DisplayPushButton(1);
  applet.RefreshScreen(50);
  if (applet.IsSoundPressed()==1)
  {
   ToggleSound();
   // Clears the last key so that the sound key is not seen by Demo's space or Enter checks.
   applet.ForgetLastPressedKey();
  }
 }
 /**
  * Moves every pool before the players, then lets free seats join with 4 lives at the level's
  * start point.
  */
 private void OneTurn() throws InterruptedException
 {
  bonus_pool.MoveAllBonuses();
  explosion_pool.MoveAllExplosions();
  harpoon_pool.MoveAllHarpoons();
  shot_pool.MoveAllShots();
  ball_pool.MoveAllBalls();
  block_pool.MoveAllBlocks();
  for (int i=0;i<2;i++)
  {
   if (player[i]!=null) player[i].Move();
   else
   {
    DisplayPushButton(i);
    if (applet.IsFirePressed(i)==1)
    {
     player_score[i]=0;
     player_lives[i]=4;
     ErasePushButton(i);
     DisplayScore(i);
     DisplayLives(i);
     player[i]=new Player(applet,tracker,this,harpoon_pool,shot_pool,block_pool,ball_pool,bonus_pool,
      ladder_pool,x0_player[i],y0_player[i],i);
    }
   }
  }
  applet.RefreshScreen(50);
  if (applet.IsPausePressed()==1)
  {
   // Waiting for release first stops the same press from ending the pause at once.
   applet.WaitForAllKeysReleased();
   Pause();
  }
  if (applet.IsSoundPressed()==1) ToggleSound();
  // Quitting sets each present player to one life and kills them, so the death handling in Game
  // takes it to zero and sends that seat to the hall of fame.
  if (applet.IsQuitPressed()==1)
  {
   for (int i=0;i<2;i++)
    if (player[i]!=null)
    {
     player_lives[i]=1;
     player[i].Die();
    }
   return;
  }
 }
 /**
  * Redraws the scene with the pause sprite until the pause key is pressed again.
  */
 void Pause()
 {
  Sprite sprite=new Sprite(applet,0);
  sprite.Activate(tracker.pause_img,214,179,200,30);
  do
  {
   bonus_pool.DisplayAllBonuses();
   explosion_pool.DisplayAllExplosions();
   harpoon_pool.DisplayAllHarpoons();
   shot_pool.DisplayAllShots();
   ball_pool.DisplayAllBalls();
   block_pool.DisplayAllBlocks();
   for (int j=0;j<2;j++)
    if (player[j]!=null) player[j].Display();
    else DisplayPushButton(j);
   sprite.Move(tracker.pause_img,0,0,0,0);
   applet.RefreshScreen(50);
  }
  while (applet.IsPausePressed()==0);
  sprite.Destroy();
  applet.WaitForAllKeysReleased();
 }
 // Presentation returns 1 if 2nd player wants to play, 0 if 1st player wants
 // to play or -1 if nobody wants to play
 int Presentation() throws InterruptedException
 {
  if (!all_images_loaded)
  {
   tracker.WaitForImages(PangMediaTracker.ACCESSING_ID);
   tracker.WaitForImages(PangMediaTracker.PRESENTATION_ID);
  }
  applet.ClearScreen();
  int title_x=50;
  for (int title_y=518;title_y>10;title_y-=4)
  {
   applet.DrawClippedImage(tracker.title_img[0],title_x,title_y,0,0,628,518,tracker);
   applet.RefreshScreen(0);
   if (applet.IsFirePressed(0)==1)
   {
    applet.WaitForAllKeysReleased();
    return 0;
   }
   if (applet.IsFirePressed(1)==1)
   {
    applet.WaitForAllKeysReleased();
    return 1;
   }
  }
  int width=tracker.credits_img.getWidth(tracker);
  int height=tracker.credits_img.getHeight(tracker);
  int credits_x=(628-width)/2;
  // The credits are clipped to the band from y=305 to 490, 185 px tall. Starting at 490 and ending
  // at 305-height makes the image enter at the bottom and leave fully at the top.
  for (int credits_y=490;credits_y>=305-height;credits_y-=2)
  {
   applet.DrawImage(tracker.title_img[1],title_x,10,tracker);
   applet.DrawClippedImage(tracker.credits_img,credits_x,credits_y,credits_x,305,width,185,tracker);
   DisplayInsertCoin();
   applet.RefreshScreen(50);
   if (applet.IsFirePressed(0)==1)
   {
    applet.WaitForAllKeysReleased();
    return 0;
   }
   if (applet.IsFirePressed(1)==1)
   {
    applet.WaitForAllKeysReleased();
    return 1;
   }
  }
  return -1;
 }
 // names, scores, stages are arrays of 10 strings
 void ReadHallOfFame(String names[],String scores[],String stages[])
 {
  DataInputStream input=null;
  try
  {
   URL url=new URL(applet.getDocumentBase(),"Pang_scores.html");
   // Local pages have no score file, so the file protocol is forced into the fallback path.
   if (url.getProtocol().compareTo("file")==0)
   {
    System.err.println("Local mode");
    throw new IOException();
   }
   input=new DataInputStream(url.openStream());
   String str;
   boolean stages_read=false;
   boolean scores_read=false;
   boolean names_read=false;
   while ((str=input.readLine())!=null)
   {
    if (str.compareTo("<!-- NAMES -->")==0)
    {
     for (int i=0;i<10;i++)
     {
      names[i]=input.readLine();
      if (names[i]==null) throw new IOException();
      // After the tenth pair, str holds the line that follows, and the checks below test it as a
      // marker, so sections may follow one another directly.
      if ((str=input.readLine())==null) throw new IOException();
     }
     names_read=true;
    }
    if (str.compareTo("<!-- SCORES -->")==0)
    {
     for (int i=0;i<10;i++)
     {
      scores[i]=input.readLine();
      if (scores[i]==null) throw new IOException();
      if ((str=input.readLine())==null) throw new IOException();
     }
     scores_read=true;
    }
    if (str.compareTo("<!-- STAGES -->")==0)
    {
     for (int i=0;i<10;i++)
     {
      stages[i]=input.readLine();
      if (stages[i]==null) throw new IOException();
      if ((str=input.readLine())==null) throw new IOException();
     }
     stages_read=true;
    }
   }
   input.close();
   if (!scores_read||!stages_read||!names_read) throw new IOException();
  }
  catch (Exception e)
  {
   try { if (input!=null) input.close(); } catch (IOException f) {}
   System.err.println("Exception in opening Pang_scores.html: "+e);
   // it is useful for the local use of the java applet (for example to
   // debug the java applet locally): so no connection is required anymore
   names[0]="Ace";
   names[1]="Blaze";
   names[2]="Comet";
   names[3]="Dash";
   names[4]="Echo";
   names[5]="Flash Gordy";
   names[6]="gamer@arcade";
   names[7]="Hawk";
   names[8]="IRON FIST!";
   names[9]="Jet Runner";
   scores[0]="1142050";
   scores[1]="1142000";
   scores[2]="1124600";
   scores[3]="1088200";
   scores[4]="1054100";
   scores[5]="922700";
   scores[6]="905800";
   scores[7]="836800";
   scores[8]="826400";
   scores[9]="814850";
   String text_stage="stage";
   if (applet.getParameter("text_stage")!=null) text_stage=applet.getParameter("text_stage");
   stages[0]=text_stage+" 42";
   stages[1]=text_stage+" 33";
   stages[2]=text_stage+" 34";
   stages[3]=text_stage+" 32";
   stages[4]=text_stage+" 42";
   stages[5]=text_stage+" 28";
   stages[6]=text_stage+" 29";
   stages[7]=text_stage+" 42";
   stages[8]=text_stage+" 23";
   stages[9]=text_stage+" 25";
  }
 }
 /**
  * Drains the bar in steps of up to 5 units and gives each present player 100 points per unit.
  * Time 503 takes 100 steps of 5 and one of 3, which is 50300 points over 101 frames.
  */
 void TimeBonus()
 {
  while (time>0)
  {
   int new_time;
   if (time>=5)
   {
    time-=5;
    new_time=5;
   }
   else
   {
    new_time=time;
    time=0;
   }
   // After the subtraction, 100+time is the left edge of the strip just removed, so this blacks
   // out exactly the drained part.
   applet.FillRect(Color.black,100+time,482,new_time,10);
   for (int i=0;i<2;i++)
    if (player[i]!=null) AddScore(i,100*new_time);
   bonus_pool.DisplayAllBonuses();
   explosion_pool.DisplayAllExplosions();
   harpoon_pool.DisplayAllHarpoons();
   shot_pool.DisplayAllShots();
   ball_pool.DisplayAllBalls();
   block_pool.DisplayAllBlocks();
   for (int j=0;j<2;j++)
    if (player[j]!=null) player[j].Display();
    else DisplayPushButton(j);
   applet.RefreshScreen(50);
  }
 }
 /**
  * Shows the sprite for the state being switched to (sound on when it is currently off) for 30
  * frames, about 1.5 s, and only then toggles.
  */
 void ToggleSound()
 {
  Sprite sprite=new Sprite(applet,0);
  if (applet.IsSoundOn()==0) sprite.Activate(tracker.sound_on_img,214,179,200,30);
  else sprite.Activate(tracker.sound_off_img,214,179,200,30);
  for (int i=0;i<30;i++)
  {
   bonus_pool.DisplayAllBonuses();
   explosion_pool.DisplayAllExplosions();
   harpoon_pool.DisplayAllHarpoons();
   shot_pool.DisplayAllShots();
   ball_pool.DisplayAllBalls();
   block_pool.DisplayAllBlocks();
   for (int j=0;j<2;j++)
    if (player[j]!=null) player[j].Display();
    else DisplayPushButton(j);
   if (applet.IsSoundOn()==0) sprite.Move(tracker.sound_on_img,0,0,0,0);
   else sprite.Move(tracker.sound_off_img,0,0,0,0);
   applet.RefreshScreen(50);
  }
  sprite.Destroy();
  applet.ToggleSound();
 }
 public void run()
 {
  try // stop the thread on any exception
  {
   while (true) // loop of the presentation screen
   {
    // Presentation, then the demo, then the hall of fame each give a seat to play or -1. After a
    // game, the hall of fame is shown again, and a timeout there returns to the title.
    int value=Presentation();
    if (value==-1) // nobody wants to play
    {
     value=Demo();
     if (value==-1) // nobody wants to play
     {
      value=HallOfFame();
      if (value==-1) continue; // nobody wants to play // go back to the presentation screen
      do
      {
       Game(value); // for player 1 or 2
       value=HallOfFame();
      }
      while (value!=-1);
      continue;
     }
     do
     {
      Game(value); // for player 1 or 2
      value=HallOfFame();
     }
     while (value!=-1);
     continue;
    }
    do
    {
     Game(value); // for player 1 or 2
     value=HallOfFame();
    }
    while (value!=-1);
   }
  }
  catch (Exception e)
  {
  }
 }
}
