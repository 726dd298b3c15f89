/*
 * Runs a falling-block game on a SurfaceView: a boolean grid with a one-cell wall ring, drawn with
 * a sidebar, touch buttons, and pause and game-over overlays. onSizeChanged loads bitmaps and
 * creates the loop thread. The surface callbacks size the board, start the thread on create and
 * join it on destroy. onUpdate counts ticks and drops the figure every delay+1 calls. A piece that
 * can't move down is written into the grid, full rows collapse, and score, lines and arcade level
 * rise. Touches hit-test rectangles that are set during drawing.
 */
package hvth.gach.brick;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.widget.Toast;

import hvth.gach.brick.Figure.FigureMotion;
import hvth.gach.brick.Figure.FigureType;

public class GameView extends SurfaceView implements ISurface {
	private Paint p, grid_Paint;
	/**
	 * Indexed [row][column], where true marks a filled cell. Row 0, the last row, and the first
	 * and last columns are walls set by CleanupField, so movement checks need no bounds tests.
	 */
	private boolean[][] field;
	private SurfaceHolder holder;

	private GameLoopThread gameLoopThread; // cap nhat du lieu
	private Figure figure;
	/**
	 * bHeight and bWidth count cells including the two wall cells, while _iWidth and _iHeight are
	 * the board's size in pixels.
	 */
	protected int bHeight, bWidth,_iWidth,_iHeight; // Chieu cao chieu rong theo so hinh vuong trong game
	private PlayActivity context;
	private int score = 0;
	private int lines = 0;
	public int level;
	
	/**
	 * Che do Arcade
	 */
	public boolean arcademode = false;
	
	/**
	 * addlevel counts arcade lines cleared since the last level-up, and count counts ticks since
	 * the last drop.
	 */
	private int addlevel = 0,count=0;
	public int delay; // spped of level
	
    /**
     * Stays false until initField builds the grid, so onUpdate drops nothing before the surface is
     * sized.
     */
    private Boolean isStart =false;

	/**
	 * Ticks between automatic drops for levels 1 to 10, read as arraySpeed[level-1].
	 */
	public final int[] arraySpeed = { 20, 17, 14, 11, 9, 7, 5, 4, 3, 2 };
	private Bitmap bmp,bmp_next,bmp_level,bmp_score,bmp_left,bmp_right,bmp_down,bmp_rot,bmp_menu,bmp_pause;
	    
	public GameView(PlayActivity context) {
		super(context);
		this.context = context;
		
		
	}
    private RectF r_OK,r_playagain;
    /**
     * Alpha for the game-over overlay, raised by onUpdate from 0 up to 220.
     */
    private int alphaKT=0;
    private boolean isPause =false;
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs on each size change and remakes the paints, figure, bitmaps and button rectangles.
		// The rectangles stay empty until a draw sets them, and RectF.contains is false for an
		// empty rectangle, so taps do nothing before the first frame.
		p = new Paint();
		grid_Paint = new Paint();
		gameOver = false;
		// Created here on the UI thread, so isGameOver can post its toast to that thread.
		handler = new Handler();
		  
		figure = new Figure();
		holder = getHolder();
		
		bmp =BitmapFactory.decodeResource(getResources(), R.drawable.background);
		bmp_next= BitmapFactory.decodeResource(getResources(), R.drawable.next);
		bmp_level=BitmapFactory.decodeResource(getResources(), R.drawable.level);
		bmp_score =BitmapFactory.decodeResource(getResources(), R.drawable.score);
		bmp_left =BitmapFactory.decodeResource(getResources(), R.drawable.left);
		bmp_right=BitmapFactory.decodeResource(getResources(), R.drawable.right);
		bmp_down = BitmapFactory.decodeResource(getResources(), R.drawable.down);
		bmp_rot = BitmapFactory.decodeResource(getResources(), R.drawable.rotate);
		bmp_menu = BitmapFactory.decodeResource(getResources(), R.drawable.menu);
		bmp_pause = BitmapFactory.decodeResource(getResources(), R.drawable.pause);
		r_left=new RectF();
		r_right=new RectF();
		r_down= new RectF();
		r_rot=new RectF();
		r_menu=new RectF();
		r_pause=new RectF();
		r_playagain = new RectF();
		r_OK = new RectF();
		
	    
		
		 gameLoopThread = new GameLoopThread(holder, this);
		
		holder.addCallback(new Callback() {

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				
				// The board takes 3/5 of the width and 3/4 of the height, then one side shrinks to
				// a 1:2 shape. For 1080x1920 that gives 648 and 1440; since 1296 is not above
				// 1440, the height becomes 1296.
				_iWidth=(width*3)/5;
				_iHeight= (height*3)/4;
				if (_iWidth*2 > _iHeight){
					_iWidth =_iHeight/2;
				}
				else{_iHeight=_iWidth*2;}
				// Twenty rows fill the height: 1296/20-1 = 63 px per brick, SHADE_WIDTH = 63/5 =
				// 12, ALIGN_WIDTH = (1080-648)/6 = 72 and ALIGN_HEIGHT = 1920/30 = 64.
				BRICK_SIZE = _iHeight/20-1;
				ALIGN_WIDTH = (width-_iWidth)/6;
				ALIGN_HEIGHT = (height)/30;
				SHADE_WIDTH = BRICK_SIZE/5;
				
				// The field is made once, so a surface created again keeps the board.
				if (field == null) initField();
				

			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
			
				// A thread runs only once: when the surface is created again, a new one carries on.
				if (gameLoopThread.getState() == Thread.State.TERMINATED)
					gameLoopThread = new GameLoopThread(holder, GameView.this);
				gameLoopThread.setRunning(true);	
				try {
					// start() throws if this thread is still running, as when the surface is
					// created twice with no destroy between.
					gameLoopThread.start();		
				} catch (IllegalThreadStateException exception) {
					exception.printStackTrace();
				}

			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				
				// Stops the loop, then joins it and retries after each interrupt, so no frame is
				// drawn once this callback returns and the surface is released.
				boolean retry = true;
				gameLoopThread.setRunning(false);
				while (retry) {
					try {
						gameLoopThread.join();
						retry = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		});
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Rect r =new Rect();
		r.set(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(bmp, null, r, null);

		/* vẽ field */
		
		if(field[1][1]) field[1][1]=false;  
		if(field[1][2]) field[1][2]=false;
		if(field[2][1]) field[2][1]=false;
		grid_Paint.setColor(Color.WHITE);
		grid_Paint.setStyle(Paint.Style.FILL);
		// Draws a white frame 3 px wider than the board, then the panel fill over it. The width
		// spans only the bWidth-2 interior columns, so walls are never drawn.
		canvas.drawRect(ALIGN_WIDTH-3, ALIGN_HEIGHT-3, ALIGN_WIDTH+3+(bWidth-2)*(BRICK_GAP_SIZE+BRICK_SIZE) , ALIGN_HEIGHT+3+(bHeight-2)*(BRICK_SIZE+BRICK_GAP_SIZE) , grid_Paint);
		grid_Paint.setColor(getResources().getColor(R.color.panel_color));
		canvas.drawRect(ALIGN_WIDTH, ALIGN_HEIGHT, ALIGN_WIDTH+(bWidth-2)*(BRICK_GAP_SIZE+BRICK_SIZE) , ALIGN_HEIGHT+(bHeight-2)*(BRICK_SIZE+BRICK_GAP_SIZE) , grid_Paint);
		grid_Paint.setColor(Color.DKGRAY);
		grid_Paint.setStyle(Paint.Style.STROKE);
		grid_Paint.setStrokeWidth(0);
		
	     
		for (int i = 1; i < bHeight-1; i++) {        //ve hang ngang
			
			canvas.drawLine(0 + ALIGN_WIDTH, ALIGN_HEIGHT + (BRICK_GAP_SIZE+BRICK_SIZE) * i, ALIGN_WIDTH + (bWidth-2) * (BRICK_GAP_SIZE+BRICK_SIZE),
					ALIGN_HEIGHT +(BRICK_GAP_SIZE+BRICK_SIZE) * i, grid_Paint);
		}
		
		for (int j = 1; j < bWidth-1; j++)  {     //ve hang cot
		    
			canvas.drawLine(ALIGN_WIDTH+(BRICK_GAP_SIZE+BRICK_SIZE) * j, 0 + ALIGN_HEIGHT	,
					ALIGN_WIDTH+(BRICK_GAP_SIZE+BRICK_SIZE) * j,ALIGN_HEIGHT+ (BRICK_GAP_SIZE+BRICK_SIZE) * (bHeight-2), grid_Paint);
		}

		p.setColor(0xffb54444);
		// Only interior cells are drawn, and cell [i][j] lands at screen column j-1, row i-1. With
		// ALIGN_WIDTH 72, a 63 px cell and a gap of 0, j=1 spans x 72 to 135.
		for (int i = 1; i < field.length-1; i++) {
			for (int j = 1; j < field[i].length-1; j++) {
				if (!field[i][j]) {
					continue;
				}
				canvas.drawRect(ALIGN_WIDTH+(BRICK_GAP_SIZE+BRICK_SIZE) * (j - 1), ALIGN_HEIGHT + (BRICK_GAP_SIZE+BRICK_SIZE) * (i - 1), 
						ALIGN_WIDTH+(BRICK_GAP_SIZE+BRICK_SIZE) * j -BRICK_GAP_SIZE, ALIGN_HEIGHT +(BRICK_GAP_SIZE+BRICK_SIZE) * i -BRICK_GAP_SIZE, p);
			
				// shader
				Paint p2 = new Paint();
				// A darker copy for the bottom and right bevel strips: 0xffb54444 minus 0x001e1e1e
				// is 0xff972626. No channel is below 30, so nothing borrows across channels.
				p2.setColor(p.getColor() - Color.argb(0, 30, 30, 30));

		
				canvas.drawRect(ALIGN_WIDTH+(BRICK_GAP_SIZE+BRICK_SIZE) * (j - 1),
						ALIGN_HEIGHT + (BRICK_GAP_SIZE+BRICK_SIZE) * i -BRICK_GAP_SIZE - SHADE_WIDTH,
						ALIGN_WIDTH + (BRICK_GAP_SIZE+BRICK_SIZE) * j -BRICK_GAP_SIZE,
						ALIGN_HEIGHT + (BRICK_GAP_SIZE+BRICK_SIZE) * i -BRICK_GAP_SIZE, p2);
			
				canvas.drawRect(
						
						ALIGN_WIDTH + (BRICK_GAP_SIZE+BRICK_SIZE) * j -BRICK_GAP_SIZE - SHADE_WIDTH,
						ALIGN_HEIGHT + (BRICK_GAP_SIZE+BRICK_SIZE) * (i - 1), 
						ALIGN_WIDTH + (BRICK_GAP_SIZE+BRICK_SIZE) * j - BRICK_GAP_SIZE, 
						ALIGN_HEIGHT + (BRICK_GAP_SIZE+BRICK_SIZE) * i -BRICK_GAP_SIZE, p2);

					
					// A lighter copy for the top and left bevel: 0xb5+0x1e = 0xd3 and 0x44+0x1e =
					// 0x62, with no carry. Each of the SHADE_WIDTH lines ends one pixel sooner,
					// leaving a diagonal corner.
					p2.setColor(p.getColor() + Color.argb(0, 30, 30, 30));
		
				
					for (int k = 0; k < SHADE_WIDTH; k++) {
						canvas.drawLine(ALIGN_WIDTH+(BRICK_GAP_SIZE+BRICK_SIZE) * (j - 1),ALIGN_HEIGHT+(BRICK_GAP_SIZE +BRICK_SIZE) * (i - 1) + k, 
								ALIGN_WIDTH + (BRICK_GAP_SIZE+BRICK_SIZE) * j -BRICK_GAP_SIZE -k-1, 
								ALIGN_HEIGHT+ (BRICK_GAP_SIZE+BRICK_SIZE) * (i - 1) + k, p2);
						canvas.drawLine(
								ALIGN_WIDTH+(BRICK_GAP_SIZE+BRICK_SIZE) * (j - 1) + k,
								ALIGN_HEIGHT+(BRICK_GAP_SIZE+BRICK_SIZE) * (i - 1),
								ALIGN_WIDTH + (BRICK_GAP_SIZE+BRICK_SIZE) * (j - 1)+k,
								ALIGN_HEIGHT + (BRICK_GAP_SIZE+BRICK_SIZE) * i -BRICK_GAP_SIZE -k-1, p2);
					}
				
			}
		}
		// This order sets the layering: panels and buttons first, then the moving figure, then the
		// game-over and pause overlays on top.
		DrawSidebar(canvas);
		DrawMenu(canvas);
		figure.DrawFigure(canvas);
		if (gameOver) DrawOverGame(canvas);
		if(isPause) DrawPause(canvas);
	}
   
	private void DrawPause(Canvas canvas) {
		
		Paint p_pause = new Paint();
		p_pause.setColor(getResources().getColor(R.color.panel_color));
		// Covers the whole board with the panel colour, so pieces are hidden while paused. The
		// text is centred near column 5, row 10.
		canvas.drawRect(ALIGN_WIDTH, ALIGN_HEIGHT, ALIGN_WIDTH+(bWidth-2)*(BRICK_GAP_SIZE+BRICK_SIZE) , ALIGN_HEIGHT+(bHeight-2)*(BRICK_GAP_SIZE+BRICK_SIZE) , p_pause);
		p_pause.setTextAlign(Align.CENTER);
		p_pause.setColor(Color.WHITE);
		p_pause.setTextSize(1.5f*BRICK_SIZE);
		canvas.drawText("PAUSED", 5*(BRICK_GAP_SIZE+BRICK_SIZE)+ALIGN_WIDTH, 10*(BRICK_GAP_SIZE+BRICK_SIZE)+ALIGN_HEIGHT, p_pause);
	}
	
	public void initField() {
		// Counts whole cells in the pixel size and adds two for the walls. With a 63 px cell and a
		// gap of 0, 1296/63 = 20 rows and 648/63 = 10 columns give a 22 by 12 grid.
		bHeight= _iHeight/(BRICK_GAP_SIZE+BRICK_SIZE)+2;
		bWidth= _iWidth/(BRICK_GAP_SIZE+BRICK_SIZE)+2;
		field = new boolean[bHeight][bWidth];
		CleanupField();
        isStart = true;
	}

    @Override
	public void onInitialize() {                        //khoi tao Hinh~
		figure.pos = new Point(bWidth / 2, 0);
		figure.type = FigureType.randomFigure();
		// Each channel falls in 50 to 219, since Math.random() is below 1 and the cast truncates.
		// pre_type and pre_p hold the following figure, picked the same way.
		int r = (int) (Math.random() * 170 + 50);
		int g = (int) (Math.random() * 170 + 50);
		int b = (int) (Math.random() * 170 + 50);
		figure.p.setColor(Color.argb(255, r, g, b));

		figure.pre_type = FigureType.randomFigure();
		int r1 = (int) (Math.random() * 170 + 50);
		int g1 = (int) (Math.random() * 170 + 50);
		int b1 = (int) (Math.random() * 170 + 50);
		figure.pre_p.setColor(Color.argb(255, r1, g1, b1));
	}

    /**
	 * Đặt tường bao quanh field
	 */
	private void CleanupField(){
		// Writes true only on the outer ring, and inner cells keep their value, which is empty on
		// a new array.
		for (int i = 0; i < field[0].length; i++)	{
				field[0][i] = true;
				field[field.length - 1][i] = true;
			}
		for (int i = 1; i < field.length - 1; i++)	{
					field[i][0] = true;
					field[i][field[i].length - 1] = true;
				}	
		}
    private Handler handler;
	private RectF r_left,r_right,r_rot,r_down,r_menu,r_pause;
	private void DrawSidebar(Canvas canvas) {
		
		Paint paint_side = new Paint();
		paint_side.setStyle(Style.STROKE);
		paint_side.setStrokeWidth(5);
		paint_side.setColor(Color.rgb(200, 200, 200));
		RectF r_next = new RectF();
		// The sidebar sits about ten brick widths right of the board's left offset. Each section
		// draws a heading bitmap, then a stroked rounded box.
		r_next.set(3*ALIGN_WIDTH+BRICK_SIZE*10, ALIGN_HEIGHT*1, 
				2*ALIGN_WIDTH+BRICK_SIZE*10+BRICK_SIZE*3,  ALIGN_HEIGHT*1+BRICK_SIZE);
		canvas.drawBitmap(bmp_next, null, r_next, null);
		r_next.set(1.9f*ALIGN_WIDTH+BRICK_SIZE*10, ALIGN_HEIGHT*2.2f, 
				1.9f*ALIGN_WIDTH+BRICK_SIZE*10+BRICK_SIZE*4.5f,  ALIGN_HEIGHT*2.2f+BRICK_SIZE*4.5f +4);

		canvas.drawRoundRect(r_next,5,5, paint_side);
	
	//level	
		paint_side.setColor(Color.rgb(200, 200, 170));
		paint_side.setTextAlign(Align.CENTER);
		RectF r_level = new RectF();
		r_level.set(3*ALIGN_WIDTH+BRICK_SIZE*10, BRICK_SIZE*7.4f,
				2*ALIGN_WIDTH+BRICK_SIZE*10+BRICK_SIZE*3,  BRICK_SIZE*8.4f);
		canvas.drawBitmap(bmp_level, null, r_level, null);
		r_level.set(1.9f*ALIGN_WIDTH+BRICK_SIZE*10, BRICK_SIZE*8.5f,
				1.9f*ALIGN_WIDTH+BRICK_SIZE*10+BRICK_SIZE*4.5f,  BRICK_SIZE*11.7f);
		canvas.drawRoundRect(r_level, 5, 5, paint_side);
		paint_side.setColor(Color.WHITE);
		paint_side.setAntiAlias(true);
		paint_side.setStyle(Style.FILL);			
		paint_side.setTextSize(BRICK_SIZE * 1.2f);
		canvas.drawText(String.valueOf(level),	1.9f*ALIGN_WIDTH+BRICK_SIZE*12.1f, BRICK_SIZE*10.1f, paint_side);
		paint_side.setTextSize(BRICK_SIZE*0.7f);
		if(arcademode) canvas.drawText("Arcade",	1.9f*ALIGN_WIDTH+BRICK_SIZE*12.1f, BRICK_SIZE*11.3f, paint_side);
		else canvas.drawText("Classic",	1.9f*ALIGN_WIDTH+BRICK_SIZE*12.1f, BRICK_SIZE*11.3f, paint_side);
		//score
		paint_side.setColor(Color.YELLOW);
		  paint_side.setShadowLayer(3, 5, 5,    Color.BLACK);          
		  paint_side.setStyle(Style.STROKE);
		  paint_side.setAntiAlias(true);
		  paint_side.setFakeBoldText(true);
		  paint_side.setStrokeWidth(2);
		  paint_side.setTextSize(BRICK_SIZE*1.2f);
		  paint_side.setTypeface(Typeface.create("Tahoma", Typeface.BOLD));
		  paint_side.setTextAlign(Align.CENTER);
		 
		  RectF r_score = new RectF();
		  r_score.set(1.9f*ALIGN_WIDTH+BRICK_SIZE*10, BRICK_SIZE*12.5f,
					2*ALIGN_WIDTH+BRICK_SIZE*10+BRICK_SIZE*4,  BRICK_SIZE*14);
		  canvas.drawBitmap(bmp_score, null, r_score, null);
		  canvas.drawText( String.valueOf(score), 1.9f*ALIGN_WIDTH+BRICK_SIZE*12, BRICK_SIZE*15,
		 		paint_side);				
	}
	
	private void DrawMenu(Canvas canvas) {
		
		 // Button rectangles are recomputed each frame below the board's bottom edge, (bHeight-2)
		 // cells down. onTouchEvent hit-tests these same objects, so moving a button here moves
		 // its touch area too.
		 r_left.set(ALIGN_WIDTH-BRICK_SIZE, (bHeight-2)*(BRICK_SIZE+BRICK_GAP_SIZE)+ALIGN_HEIGHT*1.2f, 
				 ALIGN_WIDTH+BRICK_SIZE*2.2f,(bHeight-2)*(BRICK_SIZE+BRICK_GAP_SIZE)+ALIGN_HEIGHT*1.2f+BRICK_SIZE*3.2f);
		 r_right.set(ALIGN_WIDTH+BRICK_SIZE*7.5f, (bHeight-2)*(BRICK_SIZE+BRICK_GAP_SIZE)+ALIGN_HEIGHT*1.2f, 
				 ALIGN_WIDTH+BRICK_SIZE*10.7f,(bHeight-2)*(BRICK_SIZE+BRICK_GAP_SIZE)+ALIGN_HEIGHT*1.2f+BRICK_SIZE*3.2f);
		 r_down.set(ALIGN_WIDTH+BRICK_SIZE*3.25f, (bHeight-2)*(BRICK_SIZE+BRICK_GAP_SIZE)+ALIGN_HEIGHT*1.2f, 
				 ALIGN_WIDTH+BRICK_SIZE*6.45f,(bHeight-2)*(BRICK_SIZE+BRICK_GAP_SIZE)+ALIGN_HEIGHT*1.2f+BRICK_SIZE*3.2f);
		 r_rot.set(ALIGN_WIDTH+BRICK_SIZE*12, (bHeight-2)*(BRICK_SIZE+BRICK_GAP_SIZE)+ALIGN_HEIGHT*1, 
				 ALIGN_WIDTH+BRICK_SIZE*15,(bHeight-2)*(BRICK_SIZE+BRICK_GAP_SIZE)+ALIGN_HEIGHT*1.1f+BRICK_SIZE*3);
		 
		
		canvas.drawBitmap(bmp_left, null, r_left, null);
		canvas.drawBitmap(bmp_right, null, r_right, null);
		canvas.drawBitmap(bmp_down, null, r_down, null);
		canvas.drawBitmap(bmp_rot, null, r_rot, null);
		r_pause.set(ALIGN_WIDTH*1.9f+BRICK_SIZE*10, BRICK_SIZE*17.25f+ALIGN_HEIGHT*1.5f,
				ALIGN_WIDTH*1.9f+BRICK_SIZE*14.5f, BRICK_SIZE*19.5f+ALIGN_HEIGHT*1.5f);
		r_menu.set(ALIGN_WIDTH*1.9f+BRICK_SIZE*10, BRICK_SIZE*14.75f+ALIGN_HEIGHT*1.5f,
				ALIGN_WIDTH*1.9f+BRICK_SIZE*14.5f, BRICK_SIZE*17f+ALIGN_HEIGHT*1.5f);
		canvas.drawBitmap(bmp_menu, null, r_menu, null);
		canvas.drawBitmap(bmp_pause, null, r_pause, null);
		
	}
	
	private void DrawOverGame(Canvas canvas){  
	Paint paint = new Paint();
	// The wash, title and buttons use alphaKT, so they fade in as onUpdate raises it, while the
	// red score line shows at full opacity at once.
	paint.setColor(Color.argb(alphaKT, 100, 0, 10));
	paint.setTextSize(BRICK_SIZE * 2);
	paint.setTextAlign(Align.CENTER);
	canvas.drawColor(Color.argb(alphaKT, 255, 255, 255));
	canvas.drawText("GAME OVER", getWidth()/2, getHeight()/2-BRICK_SIZE*5, paint);	
	paint.setFakeBoldText(true);
	paint.setColor(Color.RED);
	canvas.drawText(""+score, getWidth()/2, getHeight()/2-BRICK_SIZE*3, paint);
	paint.setTextSize(BRICK_SIZE*0.7f);
	canvas.drawText(getResources().getString(R.string.rate_alert), getWidth()/2, getHeight()/2-BRICK_SIZE*2, paint);
    canvas.drawText("Lines: "+lines, getWidth()/2, getHeight()/2-BRICK_SIZE, paint); 
    paint.setFakeBoldText(false);
    paint.setColor(Color.argb(alphaKT, 0, 0, 30));
    // r_OK and r_playagain get bounds only here, so they hold no area until game over is first
    // drawn.
    r_OK.set(getWidth()/2-BRICK_SIZE*1.7f, getHeight()/2-BRICK_SIZE*0.7f,
    		getWidth()/2+BRICK_SIZE*1.7f, getHeight()/2+BRICK_SIZE*0.7f);
    r_playagain.set(getWidth()/2-BRICK_SIZE*1.7f, getHeight()/2+1*BRICK_SIZE,
    		getWidth()/2+BRICK_SIZE*1.7f, getHeight()/2+2.4f*BRICK_SIZE);
    canvas.drawRoundRect(r_OK, 5, 5, paint);
    canvas.drawRoundRect(r_playagain, 5, 5, paint);
    paint.setColor(Color.argb(alphaKT, 255, 255, 255));
    paint.setTextSize(BRICK_SIZE*0.6f);
    canvas.drawText("Rate now!",getWidth()/2,getHeight()/2+0.3f*BRICK_SIZE, paint);
    canvas.drawText("Plain again",getWidth()/2,getHeight()/2+1.9f*BRICK_SIZE, paint);
    
	
	}
	/**
	 * Chuyển động của hình
	 */
void moveDownFigure() {                              //rot~
		// Once blocked, the figure is locked: written into the grid, full rows collapsed, a new
		// figure taken by refresh and reset to the top, then tested for game over.
		if (canMoveFigure(FigureMotion.Down)) {
			figure.pos.y++;
		} else {
			putFigure();
			getherComplitedLines();
			figure.refresh();

			figure.pos.set(bWidth / 2, 0);
			gameOver = isGameOver();

		}

	}

/**
 * hàm gom dòng
 */
void getherComplitedLines()
{
	int complitedLinesCount = 0;
	// Scans upward from the figure's lowest matrix row and copies each row down by the number of
	// full rows found below it, so a full row is overwritten by the row above. If only the first
	// scanned row is full, every higher row moves down one.
	for (int i = figure.pos.y + figure.getMatrix().length - 1; i > 0; i--)
	{
		boolean complitedLine = true;
		boolean emptyLine = true;
		for (int j = 1; j < field[0].length - 1; j++)
		{
			// emptyLine reads the destination row before the copy overwrites it, and the scan ends
			// after the first destination row that held no blocks.
			if (field[i + complitedLinesCount][j])
				emptyLine = false;


			field[i + complitedLinesCount][j] = field[i][j];

			if (!field[i][j])
				complitedLine = false;
		}

		if (emptyLine) break;
		if (complitedLine) complitedLinesCount++;
	}
	lines=lines +complitedLinesCount;                                //cap nhat score and level Game
	// Points grow with the square of the rows cleared at once: 2 rows at level 3 give 2*2*10*3 =
	// 120, and 4 rows at level 1 give 160.
	score =score+complitedLinesCount*complitedLinesCount*10*level;
	if(arcademode){
		addlevel = addlevel + complitedLinesCount;
		// Every 8 arcade lines raise the level, up to 10. Any lines over 8 are dropped by the
		// reset: 7 + 4 = 11 goes back to 0. At level 2, delay becomes arraySpeed[1] = 17.
		if(addlevel>=8) if(level<10){ addlevel=0; level++; delay = arraySpeed[level-1];}
		}
	}


/**
 * hàm check can move figure	
 */
boolean canMoveFigure(FigureMotion motionType)	{
	Point p;
	boolean[][] f;
	// Each move is tested as an offset of the figure's position; Rotate keeps the position and
	// tests the matrix from getMatrix(true) instead.
	switch (motionType)	{
		case Left:
			p = new Point(-1, 0);
			f = figure.getMatrix();
			break;
		case Right:
			p = new Point(1, 0);
			f = figure.getMatrix();
			break;
		case Down:
			p = new Point(0, 1);
			f = figure.getMatrix();
			break;
		case Rotate:
			p = new Point(0, 0);
			f = figure.getMatrix(true);
			break;
		default:
			throw new IllegalArgumentException("Unhandled MotionType!");
		}

		for (int i = 0; i < f.length; i++){
			for (int j = 0; j < f[i].length; j++){
				// The short-circuit && reads the grid only for filled figure cells, so empty
				// matrix cells may lie outside the array. Filled cells are stopped by the wall
				// ring, which is all true.
				if (f[i][j] && field[figure.pos.y + p.y + i][figure.pos.x + p.x + j])
					return false;
			}
		}

		return true;
	}


/**
 * hàm đặt hình vào field
 */
void putFigure() {
	// Copies only true cells, so the figure is ORed into the grid and its empty cells never clear
	// a block.
	boolean[][] f = figure.getMatrix();

	for (int i = 0; i < f.length; i++) {
		for (int j = 0; j < f[i].length; j++) {
			if (f[i][j]) {
				field[figure.pos.y + i][figure.pos.x + j] = f[i][j];
			}
		}
	}
}

private boolean gameOver;

 
boolean isGameOver() {                                                                 //kiem tra game over
	boolean[][] f = figure.getMatrix();

	for (int i = 0; i < f.length; i++) {
		for (int j = 0; j < f[i].length; j++) {
			if (f[i][j]) {
				// Tests the newly reset figure one row below its start; if any filled cell would
				// land on a block, the game ends.
				if (field[figure.pos.y + i + 1][figure.pos.x + j]) {
					// A Toast needs a Looper thread, so it is posted through handler rather than
					// shown on the caller's thread. The record is saved on the call that returns
					// true.
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "Game Over!",
									Toast.LENGTH_LONG).show();
						}
					});
					context.saveRecord(score,lines,level);
					return true;
				}
			}
		}
	}

	return false;
}

@Override
public void onUpdate(long gameTime) {                       //Cap nhat Game
	
	if (!gameOver&&isStart&&!isPause) {                                          // hinh se di xuong
		// A drop happens every delay+1 calls: with delay 20, count runs from 0 to 20, and the 21st
		// call moves the figure and resets count.
		if(count>=delay){
		
		moveDownFigure();
		count =0;}
		else count ++;
	}
	else if (gameOver)
	{
		// After game over nothing moves, and each tick raises alphaKT by 10 until it reaches 220,
		// which is 22 ticks from 0.
		overGameBoard();
		if(alphaKT<220) alphaKT+=10;
		
	
	}
}

private void overGameBoard(){
	GameLoopThread.FPS = 50;
	
}
@Override
public boolean onTouchEvent(MotionEvent event){                //Su ly khi co cham
	float x = event.getX();
	float y= event.getY();
// Figure controls are ignored while paused. The loop updates under the holder's lock, so a move
// waits for it.
if(!isPause) synchronized (holder) {	
	// The rotated shape is tested at the current spot before figure.rotate() runs, so a blocked
	// turn is ignored.
	if (r_rot.contains(x, y)) {                                  //rotate
			if(canMoveFigure(FigureMotion.Rotate))
			figure.rotate();
		} 
	else if (r_down.contains(x, y)){
			fallDownFigure();
			invalidate();
		} 
	else if (r_right.contains(x, y)){
			if (canMoveFigure(FigureMotion.Right)){
			figure.pos.x++;
			invalidate();}
		} 
	else if(r_left.contains(x, y)){
			if (canMoveFigure(FigureMotion.Left))
			{	figure.pos.x--;
				invalidate();
			}
			
		}
	}	
	// The game-over buttons are tested only while gameOver is set, and menu and pause only
	// otherwise. Pause sits outside the !isPause block, so a second tap resumes the game.
	if(gameOver){
		if(r_playagain.contains(x, y)){
			context.playagain();
			context.ketthuc();
			
		} else if(r_OK.contains(x, y)){
			 // Opens the store page for this package. If no app handles the market scheme, the
			 // exception is swallowed and the tap does nothing.
			 Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
				Intent goToWS = new Intent(Intent.ACTION_VIEW, uri);
				try {
					context.startActivity(goToWS);
				} catch (ActivityNotFoundException e) {}
		}
	}else {if (r_menu.contains(x, y)){
		MenuSelect menu = new MenuSelect(context);
        menu.show();
	}else if(r_pause.contains(x, y)){
		isPause=!isPause;
	}
		}
	
	return super.onTouchEvent(event);
}

private void fallDownFigure()
{
	// Moves down while possible. The single moveDownFigure call after the loop then finds the way
	// blocked, locks the piece, collapses rows and spawns the next figure.
	while(canMoveFigure(FigureMotion.Down))
		figure.pos.y++;
		moveDownFigure();
}

public void endGame() {
	// Only clears the running flag; the thread is not joined here, unlike in surfaceDestroyed.
	gameLoopThread.setRunning(false);
	
	
	
	
}

    
   
	
	/**
	 * These are static, so every instance shares them; surfaceChanged sets all of them except
	 * BRICK_GAP_SIZE, and drawing and grid sizing read them.
	 */
	public static int BRICK_SIZE; 
	public static int BRICK_GAP_SIZE; 
	public static int SHADE_WIDTH; 
	public static float ALIGN_HEIGHT; // so diem do ve tu mep tren
	public static float ALIGN_WIDTH; 

}
