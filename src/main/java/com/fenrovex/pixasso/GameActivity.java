/*
 * Runs one 20 by 20 pixel-drawing item from a pack. The player paints grid squares with palette
 * colours, and outside free-draw packs the paint is scored against the item's full solution. Every
 * paint is recorded in clickedCells: its first counter entries form an undo stack, and its tail
 * holds the solution's white cells, so white squares count as correct without being painted.
 * proverkaNaUspesnost turns that list into the shown percentage, the coin reward and the unlocking
 * of the next item. Help bought with coins draws from a shuffled pool of the solution's run
 * endpoints. WriteCurrentWorkToInternal stores clickedCells as the item's current drawing, writes
 * the whole pack, then opens the item list or the next item, or stays on screen after a pause.
 */
package com.fenrovex.pixasso;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.fenrovex.pixasso.cardViewDownloads.ItemsDownloadsActivity;
import com.fenrovex.pixasso.cardViewFreeDrawingItems.ItemsFreeDrawCardViewActivity;
import com.fenrovex.pixasso.cardViewItems.ItemsCardViewActivity;
import com.fenrovex.pixasso.customDialogs.PreviewItemDialog;
import com.fenrovex.pixasso.customDialogs.ViewDialogInfo;
import com.fenrovex.pixasso.customDialogs.ViewDialogShop;
import com.fenrovex.pixasso.pixelClass.CustomToast;
import com.fenrovex.pixasso.pixelClass.DefaultPaletteInfo;
import com.fenrovex.pixasso.pixelClass.FilesHelper;
import com.fenrovex.pixasso.pixelClass.Pack;
import com.fenrovex.pixasso.pixelClass.PencilComponent;
import com.fenrovex.pixasso.pixelClass.PixelLinearLayout;
import com.fenrovex.pixasso.pixelClass.PixelTableLayout;
import com.fenrovex.pixasso.pixelClass.PixelView;
import com.fenrovex.pixasso.pixelClass.Player;
import com.fenrovex.pixasso.util.IabHelper;
import com.fenrovex.pixasso.util.IabResult;
import com.fenrovex.pixasso.util.PreviewDialogListener;
import com.fenrovex.pixasso.util.ShopCompleteListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Expects the starting Intent to carry the four extras read in onCreate; openGameActivity and
 * openItemsActivity send the same keys on to the next screen.
 */
public class GameActivity extends Activity {
    /**
     * Both sizes are 20, so the grid is square; the board builders use NUMBERS_OF_COLUMS as the
     * number of table rows and NUMBERS_OF_ROWS as the number of squares per row.
     */
    public static final int NUMBERS_OF_ROWS = 20;
    public static final int NUMBERS_OF_COLUMS = 20;
    /**
     * Set by any paint, undo, clear or help dialog. It decides whether leaving or pausing writes
     * the pack, and the save task clears it once the pack is written.
     */
    boolean currentDrawingModified;
	/**
	 * Index of this item in the pack's item list; the next item is at selectedItem + 1.
	 */
	int selectedItem;
	Pack mPack;
	String mPackName;
	TableLayout tableLayout;
	Pack.Item currentPackItem;
	/**
	 * The item after this one, looked up when this item reaches 100 percent.
	 */
	Pack.Item mItemToOpen;
	/**
	 * The eraser paints white, so an erased cell matches a white solution cell.
	 */
	int color=Color.WHITE;
	TextView mPlayerMoney;
	Player player = new Player();
	//Arraylisti i drawingi
	ArrayList<Pack.Item> packAllItems = new ArrayList<>();
	ArrayList<Pack.Drawing> currentItemDrawings = new ArrayList<>();
	Pack.Drawing currentDrawing;
	Pack.Drawing fullSolution;
    ArrayList<Pack.Cell> helpCells;
    /**
     * The pool that help purchases draw from. Cells taken at levels -1, 0 and 1 are removed from
     * it, so later levels do not hand them out again.
     */
    ArrayList<Pack.Cell> remainingHelpCells = new ArrayList<>();
//brojac za poeneti kliknati kliki, za percentage, za provizo dali e povikuvano, brojac za da nemoze da ispolni nad 100. proc
	int counter=0;
	/**
	 * Every cell the score sees: painted or loaded cells first, then the solution's white cells. A
	 * position that is already listed is replaced in place, so each position appears once.
	 */
	ArrayList<Pack.Cell> clickedCells = new ArrayList<>();
	/**
	 * Whole-number share of the solution cells that are matched in clickedCells, kept as a double;
	 * 100.0 means the item is complete.
	 */
	double percentage=0.0;
	/**
	 * Keeps the congratulation dialog from reappearing on every later check at 100 percent; the
	 * Clear dialog resets it.
	 */
	Boolean isWarned = false;
	/**
	 * Counts replays started from the success dialog; above zero, finishing an item that is
	 * already finished still shows a plain congratulation.
	 */
	int brojac = 0;
	
	//Elementi na glavniot ekran
	ImageView mImageViewBack;
	ImageView mImageViewHome;
	ImageView mImageViewClear;
	ImageView mImageViewHelp;
	ImageView imgPencilEraser;
	TextView mTextViewProcenti;
    PixelLinearLayout layPreviewImage;
    FilesHelper.PACK_TYPE currentPackType;
    boolean easyMode;
    ArrayList<PencilComponent> pencilComponents;

	/**
	 * Set by nextLevelOpen so that the save task opens the next item and an interstitial instead
	 * of the item list.
	 */
	Boolean openNextLevelClicked;
	
	//Elementi od dialogot za brisenje.
	Button mCancel;
	Button mBuy;
	TextView mTitle;
	TextView mMessage;
	IabHelper mHelper;
    ProgressDialog writingDataProgressDialog;
	CallbackManager callbackManagerShop;
	private ViewDialogShop viewDialogShop;
	/**
	 * True while percentage is at least 90; the help button then sells extra help for 50 coins
	 * instead of the next paid level.
	 */
	boolean extraHelp = false;
	/**
	 * Lets proverkaNaUspesnost refresh the help icon only when the score drops below 90, not on
	 * every check below it.
	 */
	boolean helpChangeIcon = false;
	/**
	 * Lets the help button shake only once on this screen, when 90 percent is first reached.
	 */
	boolean extraHelpShake = false;
    /**
     * True when the opened free-draw item is the last one, which is the empty slot for a new
     * drawing.
     */
    boolean freeDrawNewItem = true;
    private InterstitialAd interstitialAd;


	private AdRequest adRequest;

	private static final String TAG = "com.example.inappbilling";
	final VunglePub vunglePub = VunglePub.getInstance();

	/**
	 * Order matters here: the palette and help pool are built before the board, the board before
	 * the saved drawing is painted, and the saved cells are copied into clickedCells before the
	 * first score, so an already finished item can offer a replay.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		//Prtvu od druga aktivnost, se zema brojot na selektiranata slicica, i paketot.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			currentPackType= (FilesHelper.PACK_TYPE)extras.getSerializable("pack_type");
			easyMode = extras.getBoolean("easy_mode");
            selectedItem = extras.getInt("selected_item");
			mPack = extras.getParcelable("pack_info");
		}
        // The empty slot for a new free drawing is the last item, so opening it means a save must
        // append a fresh empty slot.
        if(currentPackType == FilesHelper.PACK_TYPE.FREE_DRAW){
            if(selectedItem+1 == mPack.getItems().size())
                freeDrawNewItem = true;
            else
                freeDrawNewItem = false;
        }
        currentDrawingModified = false;

		Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/PressStart2P-Regular.ttf");

        pencilComponents = new ArrayList<>();
        generatePaletteComponentsFromFile();

		tableLayout= (TableLayout) findViewById(R.id.tlTable);
		mImageViewHome = (ImageView) findViewById(R.id.imageButtonHome);
		mImageViewClear = (ImageView) findViewById(R.id.imageButtonDelete);
		mImageViewHelp = (ImageView) findViewById(R.id.imageButtonHelp);
		mImageViewBack = (ImageView) findViewById(R.id.imageButtonBack);
		mTextViewProcenti = (TextView) findViewById(R.id.textViewNaslov);
        imgPencilEraser = (ImageView) findViewById(R.id.imgPencilEraser);

		mTextViewProcenti.setTypeface(custom_font);

		mPlayerMoney = (TextView) findViewById(R.id.txtItemMoneyGame);
		mPlayerMoney.setTypeface(custom_font);
        // Items come from the parcelled pack, so any change to them here reaches storage only
        // through WriteCurrentWorkToInternal.
        packAllItems = mPack.getItems();
		currentPackItem = packAllItems.get(selectedItem);
		mPackName = mPack.getPackName();
		openNextLevelClicked = false;


        if(currentPackType == FilesHelper.PACK_TYPE.FREE_DRAW){
            mImageViewHelp.setImageResource(R.drawable.icon_help_disable);
            mImageViewHelp.setEnabled(false);
            ImageView imgZoom = (ImageView) findViewById(R.id.imgZoom);
            imgZoom.setVisibility(View.GONE);
            mTextViewProcenti.setText(currentPackItem.getItemName());
        }
        else{
            changeHelpImage();  //first time pack is opened
        }
		//Citanje na igracot od fajlot
		player = FilesHelper.readPlayerInfoFromInternal(this);
        mPlayerMoney.setText(Integer.toString(player.getCoins()));

		//Se prtvat site drawingi od paketot za momentontata sliaka
		currentItemDrawings = currentPackItem.getItemDrawings();
		//Se testira dali vo arraylistata se naoaat soodvetnite tipovi na drawingi
	    currentDrawing = getDrawingByType(currentItemDrawings, Pack.DRAWING_TYPE.CURRENT);

        if(currentPackType!=FilesHelper.PACK_TYPE.FREE_DRAW){   //NOT FREE DRAW
            //Full solution of the current item
            fullSolution = getDrawingByType(currentPackItem.getItemDrawings(), Pack.DRAWING_TYPE.FULL);
            // Runs while counter is still 0, so the white solution cells sit past the undo part
            // and count as correct from the start; an eraser paint on them needs no entry of its
            // own.
            addWhiteCellsToClickedCellsArray();

            // Endpoints of the solution's vertical and horizontal runs; this is the full pool
            // before anything is handed out.
            helpCells = generateFullHelpFromJson(); //Same help as old help because you have full solution
            remainingHelpCells.addAll(helpCells);
            if(currentDrawing != null) {
                if (currentDrawing.getCells().size() == 0) {
                    // An empty saved drawing is seeded with up to four random help cells. This takes
                    // remainingHelpCells away from the full pool before any help is bought.
                    currentDrawing.setCells(getHelpCellsFromFullHelp(-1));
                }
            }
        }


		//Layout parametrite na tabelata
        TableLayout.LayoutParams rowLp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT, 1f);
        TableRow.LayoutParams cellLp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT,1f);
       // A 1 pixel margin on every side leaves a gap around each square.
       cellLp.setMargins(1, 1, 1, 1);
       //Kreiranje na tabela , redovi i kelii
       for(int i=0; i<NUMBERS_OF_COLUMS; i++) {
       // Each TableRow's id is its row index and each square's id is its column index; onCellClick
       // reads these ids back as coordinates.
       TableRow tableRow = new TableRow(this);
        tableRow.setId(i);
			
        for (int j=0; j<NUMBERS_OF_ROWS; j++) {
              TextView tv = new TextView(this);     
              tv.setBackgroundColor(Color.WHITE);            	         
              tv.setId(j);
              tv.setOnClickListener(onCellClick);
              tableRow.addView(tv, cellLp);
        }
        tableLayout.addView(tableRow, rowLp);
       }
       //Na pripremata, ako ima easy opcija startuvaat vo background da se crta seckoj kel.
       if(easyMode) {
    	   // Easy mode tints every solution position as a guide; the tint is paint only and never
    	   // enters clickedCells.
    	   crtanjeNaPozadinata();
   		}
   		// Saved cells are painted after the guide so they cover it.
   		pocetenCrtez();
        //Se dodavaat momentalnite kelii tokvkoa vo arrayot za klecken kelii.
   		addCurrentDrawingCellsToClickedCells(currentDrawing);
   		// clickedCells now holds copies of the saved cells in front of the white solution cells,
   		// those at a white cell's position in its place, and counter equals the number in front.
   		// So percentage is right before the finished check below.
   		proverkaNaUspesnost();
   		
   		// Only an item already marked finished that is still fully correct offers a replay; a
   		// first finish is handled inside proverkaNaUspesnost.
   		if(currentPackItem.isFinished() && percentage==100.0){   			
   			drawingSuccessDialog();
   		}
		
   		mImageViewBack.setOnClickListener(new OnClickListener() {
   			
   			@Override
   			public void onClick(View v) {
   				// At 0 nothing undoable is left; the white solution cells past counter are never
   				// undone here.
   				if(counter == 0){
   					ViewDialogInfo viewDialogInfo = new ViewDialogInfo();
   					viewDialogInfo.showDialog(GameActivity.this, "INFORMATION", "NO MORE CLICKED CELLS");
   				}
				else{	
					//matcheve za column row color cell za izbieranje na arrayot, kelija trebam -1 tuku counterot ke go koristam za bolje crtanje.
					Pack.Cell mErasedCell = clickedCells.get(counter-1);
					// A paint on a position that was already listed replaced that entry in place
					// and is not in the undo part, so undo removes only positions that were new
					// when painted, and whitens their squares.
					clickedCells.remove(counter-1);
					currentDrawingModified = true;
					int kolona = mErasedCell.getColumn();
					int redica = mErasedCell.getRow();
					TableRow mTableRow = (TableRow) tableLayout.getChildAt(redica);
					TextView mTextView = (TextView) mTableRow.getChildAt(kolona);
					mTextView.setBackgroundColor(Color.WHITE);
					proverkaNaUspesnost();
   					counter--;
   				}
   			}
   		});
   		
   		
   		mImageViewHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saves first when something changed, then leaves; see finishDrawingItem.
				finishDrawingItem();
			}
		});
   		
   		mImageViewClear.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final Dialog dialog = new Dialog(GameActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.custom_dialog_clear);
					//Basic Elements from the contents.xml
					Button mCancel = (Button) dialog.findViewById(R.id.buttonNegative); 
		            Button mClear = (Button) dialog.findViewById(R.id.buttonPositive);
					TextView mTitle = (TextView) dialog.findViewById(R.id.textViewTitle);
					TextView mMessage = (TextView) dialog.findViewById(R.id.textViewMessage);
					
					mCancel.setTypeface(custom_font);
					mClear.setTypeface(custom_font);
					mTitle.setTypeface(custom_font);
					mMessage.setTypeface(custom_font);
										
					//Setting from the CustomView
					mClear.setText("  OK  ");
					mTitle.setText("Clear board?");
					mMessage.setText("Are you sure to clear all drawing board?");
				
					mClear.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//Se crtat od pocetok site kelii so beli boi i isto toka se matcheva vo global arrayot.
							for (int i=0; i<NUMBERS_OF_COLUMS; i++) { 
								TableRow mTableRow = (TableRow) tableLayout.getChildAt(i);
								for (int j=0; j<NUMBERS_OF_ROWS; j++) {
									TextView mTextView = (TextView) mTableRow.getChildAt(j);
									mTextView.setBackgroundColor(Color.WHITE);
								}
							}
							//Pravenje tabla- free
	 		 				for(int z=0; z<currentDrawing.getCells().size(); z++){
	 		 					currentDrawing.getCells().clear();
	 		 				}
							if(easyMode) {
	 		 					// The guide is repainted because the board was just whitened.
	 		 					crtanjeNaPozadinata();
							}
   							pocetniPozicii();
   							// Set after pocetniPozicii, which clears the flag, so the emptied
   							// board is still saved when leaving.
   							currentDrawingModified = true;
   							proverkaNaUspesnost();
   							// Reset so that finishing again shows the congratulation dialog.
   							isWarned = false;
							dialog.dismiss();
						}
					});
			        mCancel.setOnClickListener(new OnClickListener() {
			             
			            @Override
			            public void onClick(android.view.View v) {
			                dialog.cancel();
			            }
			        });

					dialog.show();
				}

			});
			   		mImageViewHelp.setOnClickListener(new OnClickListener() {

			   			 public void onClick(View v) {
                             // At 100 percent the help button does nothing.
                             if (percentage != 100.0) {
                                 final int mLevelOfHelp = currentPackItem.getHelpStatus();
                                 // Status 3 means all three paid levels are used; only extra help,
                                 // offered from 90 percent, can still be bought.
                                 if ((mLevelOfHelp == 3) && (extraHelp == false)) {
                                     new ViewDialogInfo().showDialog(GameActivity.this, "HELP", "YOU HAVE USED ALL AVAILABLE HELP");
                                 } else {
                                     // Set as soon as the dialog opens, before any purchase is
                                     // made.
                                     currentDrawingModified = true;
                                     final Dialog dialog = new Dialog(GameActivity.this);
                                     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                     dialog.setContentView(R.layout.custom_dialog_buy);
                                     //Basic Elements from the contents.xml
                                     mCancel = (Button) dialog.findViewById(R.id.buttonNegative);
                                     mBuy = (Button) dialog.findViewById(R.id.buttonPositive);
                                     mTitle = (TextView) dialog.findViewById(R.id.textViewTitle);
                                     mMessage = (TextView) dialog.findViewById(R.id.textViewMessage);

                                     mCancel.setTypeface(custom_font);
                                     mBuy.setTypeface(custom_font);
                                     mTitle.setTypeface(custom_font);
                                     mMessage.setTypeface(custom_font);

                                     //Setting from the CustomView
                                     int packMoney = 0;
                                     // The price rises 5, 10, 25 with the help status, and extra
                                     // help costs 50. A status outside 0 to 2 leaves the price at
                                     // 0.
                                     if (extraHelp == false) {  //NORMAL HELP LEVELS 0,1,2
                                         switch (mLevelOfHelp) {
                                             case 0:
                                                 mBuy.setText(Integer.toString(5));
                                                 packMoney = 5;
                                                 mTitle.setText("Help 1/3");
                                                 break;
                                             case 1:
                                                 mBuy.setText(Integer.toString(10));
                                                 packMoney = 10;
                                                 mTitle.setText("Help 2/3");
                                                 break;
                                             case 2:
                                                 mBuy.setText(Integer.toString(25));
                                                 packMoney = 25;
                                                 mTitle.setText("Help 3/3");
                                                 break;
                                         }
                                     } else {  //EXTRA HELP LEVEL 3
                                         mBuy.setText(Integer.toString(50));
                                         packMoney = 50;
                                         mTitle.setText("EXTRA HELP");
                                         mMessage.setText("Would you like to use EXTRA HELP?");
                                     }


                                     // A final copy so the click handler below can read the price.
                                     final int finalPackMoney = packMoney;

                                     //Buying oneHelp onClick()
                                     mBuy.setOnClickListener(new OnClickListener() {

                                         @Override
                                         public void onClick(View v) {
                                             // With too few coins the shop opens and nothing is
                                             // bought, but the score is still refreshed and the
                                             // dialog closed.
                                             if (player.getCoins() < finalPackMoney) {
                                                 createShopDialog();
                                             } else {
                                                 if (extraHelp == false) {
                                                     int mHelp = currentPackItem.getHelpStatus();
                                                     // The status is read again at purchase time. With 20
                                                     // cells in the pool, status 0 buys 5 of them.
                                                     ArrayList<Pack.Cell> boughtHelpCells = getHelpCellsFromFullHelp(mHelp);
                                                     addHelpCellsToCurrentCells(boughtHelpCells);
                                                     // Each purchase moves the status up one level;
                                                     // reaching 3 also marks the item as having used
                                                     // help.
                                                     switch (mHelp) {
                                                         case 0:
                                                             currentPackItem.setHelpStatus(1);
                                                             changeHelpImage();
                                                             break;
                                                         case 1:
                                                             currentPackItem.setHelpStatus(2);
                                                             changeHelpImage();
                                                             break;
                                                         case 2:
                                                             currentPackItem.setHelpStatus(3);
                                                             changeHelpImage();
                                                             currentPackItem.setUsedHelp(true);
                                                             break;
                                                     }
                                                 } else {  //EXTRA HELP
                                                     // Extra help does not change the help status, so it
                                                     // can be bought again while the score stays at 90
                                                     // percent or more.
                                                     usingExtraHelp();
                                                     currentPackItem.setUsedHelp(true);
                                                 }
                                                 // The drawing now takes clickedCells and counter
                                                 // covers every entry, so from here on the back
                                                 // button can undo help cells and white solution
                                                 // cells too; pocetenCrtez then repaints all of them.
                                                 currentDrawing.setCells(clickedCells);
                                                 counter = clickedCells.size();
                                                 pocetenCrtez();
                                                 // The price is taken and the new balance is shown
                                                 // and written at once.
                                                 player.setCoins(player.getCoins() - finalPackMoney);
                                                 mPlayerMoney.setText(Integer.toString(player.getCoins()));
                                                 FilesHelper.writePlayerInfoToInternal(GameActivity.this, player);
                                             }
                                             proverkaNaUspesnost();
                                             dialog.dismiss();
                                         }
                                     });
                                     //Declining if you do not want to buy help
                                     mCancel.setOnClickListener(new OnClickListener() {
                                         @Override
                                         public void onClick(android.view.View v) {
                                             dialog.cancel();
                                         }
                                     });

                                     dialog.show();
                                 }
                             }
                         }
                     });

		   		//gatracking na google analytics
		     	Tracker t = ((PixcassoApplication) this.getApplication()).getTracker(PixcassoApplication.TrackerName.APP_TRACKER );
		        t.setScreenName("Play screen");
		        // Reports this screen to Google Analytics.
		        t.send(new HitBuilders.ScreenViewBuilder().build());

		   		// Billing is only set up here; the shop dialog and onActivityResult use mHelper,
		   		// and onDestroy disposes it.
		   		mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		   		mHelper.startSetup(new 
		   	         IabHelper.OnIabSetupFinishedListener() {
		   	            public void onIabSetupFinished(IabResult result) 
		   	            {
		   	              if (!result.isSuccess()) {
		   	            }
		   	         }
		   	   });

                if(currentPackType!=FilesHelper.PACK_TYPE.FREE_DRAW) {
                    // The help button shakes at 5 and 10 seconds as a hint; free draw has no help.
                    shakeImageViewHelp(); //shake the help button
                }
		        //Create the interstitial
                AdRequest adRequest = new AdRequest.Builder().build();
                // Loaded now, but shown only by displayInterstitialAds after moving on to the next
                // item.
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");


                //Load Ad
                interstitialAd.loadAd(adRequest);

                //Listen to vungle video
                vunglePub.setEventListeners(vungleDefaultListener);
		        
		     	layPreviewImage = (PixelLinearLayout) findViewById(R.id.layPreviewImage);

                if(currentPackType!=FilesHelper.PACK_TYPE.FREE_DRAW) {
                    // The solution preview is built by a background task and added when it is
                    // done.
                    new GenerateDrawableFromCellsTask().execute();
                } else {
                    //Set a custom placeholder for free draw items
                    layPreviewImage.setBackgroundResource(R.drawable.freedraw_placeholder);
                }

        // Passed to the shop dialog and fed every activity result in onActivityResult.
        callbackManagerShop = CallbackManager.Factory.create();

		}/* end of onCreate()*/


    /**
     * Appends the solution's own Cell objects. Called while counter is 0, so they end up after the
     * undo part.
     */
    private void addWhiteCellsToClickedCellsArray() {
        for (Pack.Cell fullSolutionCell : fullSolution.getCells()) {
            if (fullSolutionCell.getColour() == Color.WHITE) {
                clickedCells.add(fullSolutionCell);
            }
        }
    }

    /**
     * Collects the first and last cell of every unbroken run of solution cells, first down each
     * column, then along each row. Example: a column 3 with solution cells at rows 5, 6, 7 and 10
     * adds (3,5) and (3,7), then (3,10) twice, since a one-cell run is both start and end.
     */
    private ArrayList<Pack.Cell> generateFullHelpFromJson() {
        ArrayList<Pack.Cell> fullHelpCells = new ArrayList<>();
        boolean firstInRow = true;
        Pack.Cell lastCellInCol = new Pack.Cell();
        // Both loops run to 20 inclusive; for a solution inside the 0 to 19 board, getCellAtPos
        // returns null at 20 and closes a run that reaches the edge.
        for(int col = 0; col <= NUMBERS_OF_COLUMS; col++){
            for(int row = 0; row <= NUMBERS_OF_ROWS; row++){
                Pack.Cell cell = getCellAtPos(col, row);
                if(cell!=null) {
                    // The first solution cell after a gap starts a run.
                    if (firstInRow) {
                        firstInRow = false;
                        fullHelpCells.add(cell);
                    }
                    lastCellInCol = cell;
                } else{
                    // A gap after a run adds the run's last cell.
                    if(!firstInRow) {
                        fullHelpCells.add(lastCellInCol);
                        firstInRow = true;
                    }
                }
            }
            // Reset for each line so a run never carries over into the next column.
            firstInRow = true;
        }
        for(int col = 0; col <= NUMBERS_OF_COLUMS; col++){
            for(int row = 0; row <= NUMBERS_OF_ROWS; row++){
                // The arguments are swapped, so here the outer variable is the row and the inner
                // one the column: the same endpoints are taken along each row.
                Pack.Cell cell = getCellAtPos(row, col);
                if(cell!=null) {
                    if (firstInRow) {
                        firstInRow = false;
                        fullHelpCells.add(cell);
                    }
                    lastCellInCol = cell;
                } else{
                    if(!firstInRow){
                        fullHelpCells.add(lastCellInCol);
                        firstInRow = true;
                    }
                }
            }
            firstInRow = true;
        }
        // Drops repeated entries, such as a one-cell run added twice or a corner found in both
        // passes; the order is lost, but every draw shuffles the pool first.
        Set<Pack.Cell> hashSet = new HashSet<Pack.Cell>();
        hashSet.addAll(fullHelpCells);
        fullHelpCells.clear();
        fullHelpCells.addAll(hashSet);
        return fullHelpCells;
    }

    /**
     * Linear search of the solution; returns the first cell at that position, or null when there
     * is none.
     */
    private Pack.Cell getCellAtPos(int col, int row){
        for(Pack.Cell cell : fullSolution.getCells()){
            if((cell.getRow()==row) && (cell.getColumn()==col))
                return cell;
        }
        return null;
    }

    /**
     * Selects the tapped pencil and makes its colour the paint colour; any earlier selection and
     * the eraser are reset first.
     */
    private class onPencilComponentClick implements View.OnClickListener {
        @Override
        public void onClick(View v){
            //Reset current pencil state
            resetPencilComponentState();

            //Set pencil as the current colour
            PencilComponent pencilComponent = (PencilComponent)v;
            pencilComponent.setCurrentState(PencilComponent.PENCIL_STATE.SELECTED);
            color = pencilComponent.getCurrentPencil().getColour();
        }
    }

    /**
     * The first half of the palette, rounded down, goes to the left column and the rest to the
     * right; with 7 pencils, 3 go left and 4 go right.
     */
    private void generatePaletteComponentsFromFile(){
        DefaultPaletteInfo defaultPaletteInfo = FilesHelper.readPaletteInfoFromAsset(this);
        LinearLayout layPaletteLeft = (LinearLayout)findViewById(R.id.layPaletteLeft);
        LinearLayout layPaletteRight = (LinearLayout)findViewById(R.id.layPaletteRight);

        LinearLayout.LayoutParams paletteComponentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1f);

        PencilComponent pencilComponent;

        int numColoursInPalette = defaultPaletteInfo.getPencilPalette().size();
        int i=0;
        for (DefaultPaletteInfo.Pencil pencilInfo : defaultPaletteInfo.getPencilPalette()) {
            pencilComponent = new PencilComponent(this, pencilInfo);
            pencilComponent.setLayoutParams(paletteComponentParams);
            pencilComponent.setAdjustViewBounds(true);
            pencilComponent.setCurrentState(PencilComponent.PENCIL_STATE.NORMAL);
            pencilComponent.setOnClickListener(new onPencilComponentClick());
            if(i<numColoursInPalette/2)
                layPaletteLeft.addView(pencilComponent);
            else
                layPaletteRight.addView(pencilComponent);
            pencilComponents.add(pencilComponent);
            i++;
        }
    }

    /**
     * Selection always goes through this reset, so at most one pencil is selected and the loop can
     * stop at the first.
     */
    private void resetPencilComponentState(){
        for(PencilComponent pencil : pencilComponents){
            if(pencil.getCurrentState()== PencilComponent.PENCIL_STATE.SELECTED){
                pencil.setCurrentState(PencilComponent.PENCIL_STATE.NORMAL);
                break;
            }
        }
        //Also reset the eraser state
        imgPencilEraser.setImageResource(R.drawable.pencil_eraser);
    }

    //Called only from layout
    public void onEraserClick(View v){
        // Clearing the pencils also restores the eraser's normal image, which is then switched to
        // its selected image.
        resetPencilComponentState();
        imgPencilEraser.setImageResource(R.drawable.pencil_eraser_selected);
        color=Color.WHITE;
    }

    /**
     * A colour that no pencil has leaves both the selection and the paint colour unchanged.
     */
    private void selectPencilByColour(int colourToSearch){
        for(PencilComponent pencil : pencilComponents){
            if(pencil.getCurrentPencil().getColour() == colourToSearch){
                resetPencilComponentState();
                pencil.setCurrentState(PencilComponent.PENCIL_STATE.SELECTED);
                color=colourToSearch;
                break;
            }
        }
    }

    //Called only from layout
    public void OnPreviewImageClick(View v){
        // Tapping a square in the solution preview picks the pencil of that colour and closes the
        // preview.
        if(currentPackType!=FilesHelper.PACK_TYPE.FREE_DRAW) {  //NOT FREE DRAW
            final PreviewItemDialog previewItemDialog = new PreviewItemDialog();
            previewItemDialog.showDialog(this, fullSolution);
            previewItemDialog.addCellClickedListener(new PreviewDialogListener() {
                @Override
                public void onCellClicked(int clickedColour) {
                    selectPencilByColour(clickedColour);
                    if (previewItemDialog.dialog.isShowing())
                        previewItemDialog.dialog.dismiss();
                }
            });
            if (currentPackType == FilesHelper.PACK_TYPE.MIX) {
                CustomToast dialogInfo = new CustomToast(this, "Touch cell to select color");
                dialogInfo.show();
            }
        }
    }

    /**
     * Free draw asks before saving, other packs save without asking, and an unchanged drawing
     * leaves at once.
     */
    private void finishDrawingItem(){
        if(currentPackType == FilesHelper.PACK_TYPE.FREE_DRAW){
            if(currentDrawingModified)
                askForFreeDrawSave();
            else
                openFreeDrawItemsActivity();
        } else {
            if(currentDrawingModified)
                new WriteCurrentWorkToInternal().execute();
            else
                openItemsActivity();
        }
    }

    /**
     * Paints first, then records the paint. A new position is inserted at counter, inside the undo
     * part and ahead of the white cells: with counter 3 and 40 white cells it goes to index 3, and
     * counter becomes 4.
     */
    View.OnClickListener onCellClick = new View.OnClickListener() {
    	public void onClick(View v) {
            currentDrawingModified = true;
			v.setBackgroundColor(color);
			// The parent row's id is the row index and the square's own id is the column index, as
			// set when the board was built.
			int row = ((TableRow) v.getParent()).getId();
			int column = v.getId();
	      
			int listed= isCellFilled(column, row);
			if(listed==-1){
				Pack.Cell mClickedCell = new Pack.Cell();
				mClickedCell.setColour(color);
				mClickedCell.setRow(row);
				mClickedCell.setColumn(column);
				clickedCells.add(counter++, mClickedCell);
			}
			else{
				Pack.Cell mClickedCell = new Pack.Cell();
				mClickedCell.setColour(color);
				mClickedCell.setRow(row);
				mClickedCell.setColumn(column);
				// An already-listed cell is replaced in place, so the undo part keeps its order.
				clickedCells.set(listed, mClickedCell);
			}
			// Every paint rescores the board, so a paint can finish the item.
			proverkaNaUspesnost();
                    }       
                };

	/**
	 * Shakes at 5 seconds; shakeCount 0 is below CYCLES 1, so it reposts once more, shakes again
	 * at 10 seconds, and then stops.
	 */
	private void shakeImageViewHelp(){
        final int CYCLES = 1; // Repeats the shake CYCLES more times
        final int DELAY = 5000;

		  // the handler is used to run a delayed shake
        // every 5 seconds
        final Handler handler = new Handler();

        final int[] shakeCount = { 0 };
        handler.postDelayed(new Runnable() {

          @Override
          public void run() {
            Animation shake = AnimationUtils.loadAnimation(GameActivity.this, R.anim.shake);
			mImageViewHelp.startAnimation(shake);
            
              if (shakeCount[0] < CYCLES) {
                  handler.postDelayed(this, DELAY);
              }
          	shakeCount[0]++;
          }
        }, DELAY);
      }               
	
	/**
	 * Paints only. The guide colour never enters clickedCells, so it scores nothing.
	 */
	private void crtanjeNaPozadinata() {
		for (int z=0; z<fullSolution.getCells().size(); z++) {
			int mColumn = fullSolution.getCells().get(z).getColumn();
			int mRow = fullSolution.getCells().get(z).getRow();
			TableRow mTableRow = (TableRow) tableLayout.getChildAt(mRow);
			TextView mTextView = (TextView) mTableRow.getChildAt(mColumn);
			mTextView.setBackgroundColor(getResources().getColor(R.color.tron_blue));
		}			
	}
	
	/**
	 * Marks what is still wrong in sea blue. Listed entries at a solution position with the wrong
	 * colour are recoloured inside clickedCells, so they keep counting as wrong. Solution cells
	 * with no correct entry get new cells that are only painted.
	 */
	private void usingExtraHelp(){
		ArrayList<Pack.Cell> cellsForAdding = new ArrayList<>();
		for(Pack.Cell solution : fullSolution.getCells()){
			// Once an entry with the right colour is found for this solution cell, later entries
			// at the same position are left alone.
			boolean cellExist = false;
			for(Pack.Cell mDrawingCell : clickedCells){
				if((mDrawingCell.getRow() == solution.getRow()) && (mDrawingCell.getColumn() == solution.getColumn())){
					if(mDrawingCell.getColour() == solution.getColour())
						cellExist =true;
					if(!cellExist){
						mDrawingCell.setColour(this.getResources().getColor(R.color.sea_blue));
                        cellsForAdding.add(mDrawingCell);
                    }
				}
			}
		}
		// isCellCorrect returns 0 for a position that is unlisted or listed with the wrong colour.
		for(Pack.Cell notClicked : fullSolution.getCells()){
			if(isCellCorrect(notClicked.getColumn(), notClicked.getRow(), notClicked.getColour())==0){
				Pack.Cell cell = new Pack.Cell();
				cell.setColumn(notClicked.getColumn());
				cell.setRow(notClicked.getRow());
				cell.setColour(this.getResources().getColor(R.color.sea_blue));
				cellsForAdding.add(cell);
			}
		}
        // Drops cells collected by both loops before painting.
        Set<Pack.Cell> hs = new HashSet<Pack.Cell>();
        hs.addAll(cellsForAdding);
        cellsForAdding.clear();
        cellsForAdding.addAll(hs);

		if(cellsForAdding!=null){
			for(Pack.Cell cell : cellsForAdding){			
				TableRow mTableRow = (TableRow) tableLayout.getChildAt(cell.getRow());
				TextView mTextView = (TextView) mTableRow.getChildAt(cell.getColumn());
				mTextView.setBackgroundColor(cell.getColour());
			}
		}	
	}
	/**
	 * Offers a replay of a finished item. OK whitens the board and resets it through
	 * pocetniPozicii; Cancel keeps the solution on screen.
	 */
	private void drawingSuccessDialog() {
		final Dialog dialog = new Dialog(GameActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog_clear);
		Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/PressStart2P-Regular.ttf");
		//Basic Elements from the contents.xml
		Button mBtnNegative = (Button) dialog.findViewById(R.id.buttonNegative); 
        Button mBtnPositive = (Button) dialog.findViewById(R.id.buttonPositive);
		TextView mTitle = (TextView) dialog.findViewById(R.id.textViewTitle);
		TextView mMessage = (TextView) dialog.findViewById(R.id.textViewMessage);
		
		mBtnNegative.setTypeface(custom_font);
		mBtnPositive.setTypeface(custom_font);
		mTitle.setTypeface(custom_font);
		mMessage.setTypeface(custom_font);
							
		//Setting from the CustomView
		mBtnPositive.setText("  OK  ");
		mTitle.setText("SUCCESSFUL FINISHED ITEM");
		mMessage.setText("You have finished this item, do you want to play again?");
	
		mBtnPositive.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
		// Counted so that the next finish, which earns nothing because the item is already
		// finished, still shows a congratulation.
		brojac++;
	    for (int i=0; i<NUMBERS_OF_COLUMS; i++) { 
				TableRow mTableRow = (TableRow) tableLayout.getChildAt(i);
				for (int j=0; j<NUMBERS_OF_ROWS; j++) {
					TextView mTextView = (TextView) mTableRow.getChildAt(j);
					mTextView.setBackgroundColor(Color.WHITE);
				}
			}
	    // Empties the drawing on the first pass, so pocetniPozicii seeds new starter help.
	    for(int z=0; z<currentDrawing.getCells().size(); z++){
			currentDrawing.getCells().clear();
					}
			//Pravenje tabla- free
   		pocetniPozicii();
   		proverkaNaUspesnost();
   		
		dialog.dismiss();
			}
		});
        mBtnNegative.setOnClickListener(new OnClickListener() {
             
            @Override
            public void onClick(android.view.View v) {
                dialog.cancel();
            }
        });


		dialog.show();
	}

    /**
     * Coins reach the player through onShopComplete for purchases and through
     * vungleDefaultListener after a watched video; both paths end in addPurchasedCoinsAndUpdateUI.
     */
    private void createShopDialog(){
        viewDialogShop = new ViewDialogShop();
        viewDialogShop.showDialog(this, mHelper, callbackManagerShop);
        //Set the Play Video Listener
        viewDialogShop.setStartVideoListener(new ViewDialogShop.OnStartVideoListener(){
            @Override
            public void onStartVideo() {
                //Play video if it's ready
                if(vunglePub.isAdPlayable())
                    vunglePub.playAd();
                else{
                    CustomToast dialogInfo = new CustomToast(GameActivity.this, "No video offer available. Please try again later!");
                    dialogInfo.show();
                }
            }
        });

        //Set the ShopCompleteListener
        viewDialogShop.addShopCompleteListener(new ShopCompleteListener() {
            @Override
            public void onShopComplete(int numCoins) {
                //Check if it's purchased or watched video
                if(numCoins!=0){
                    //Add the purchased coins to the player's balance
                    addPurchasedCoinsAndUpdateUI(numCoins);
                }
                //Dismiss the current dialog view
                viewDialogShop.getDialog().dismiss();
            }
        });
    }

    private void addPurchasedCoinsAndUpdateUI(final int coinsPurchased){
        //This method requires the UI Thread, since it will be called from the inappbilling listener
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                player.setCoins(player.getCoins() + coinsPurchased);
                mPlayerMoney.setText(Integer.toString(player.getCoins()));
                FilesHelper.writePlayerInfoToInternal(GameActivity.this, player);
            }
        });
    }

    /**
     * Help cells at positions that are already listed recolour those entries to the solution
     * colour; the rest are collected and appended. Example: 5 help cells, 2 of them at listed
     * positions, recolour 2 entries and append 3.
     */
    private void addHelpCellsToCurrentCells(ArrayList<Pack.Cell> helpCells){
        ArrayList<Pack.Cell> cellsForAdding = new ArrayList<>();
        for(Pack.Cell helpCell : helpCells){
            boolean cellExist = false;
            for(Pack.Cell mDrawingCell : clickedCells){
                if(mDrawingCell.getRow() == helpCell.getRow()) {
                    if (mDrawingCell.getColumn() == helpCell.getColumn()) {
                        cellExist = true;
                        if(mDrawingCell.getColour() != helpCell.getColour()){   //help cell
                            mDrawingCell.setColour(helpCell.getColour());
                        }
                    }
                }
            }
            // Decided once per help cell, after every listed cell was looked at.
            if (!cellExist) {
                cellsForAdding.add(helpCell);
            }
        }

        if(cellsForAdding !=null){
            // The appended cells land after the white cells; the purchase handler then sets
            // counter to the list size.
            clickedCells.addAll(cellsForAdding);
        }
    }

    /**
     * This takes cells out of the shuffled remainingHelpCells. Status -1 gives up to four cells, 0 a
     * quarter, 1 half, and 2 all that remain. Example with 20 remaining: level 0 gives 5 and
     * leaves 15, level 1 gives 7 and leaves 8, and level 2 gives all 8.
     */
    private ArrayList<Pack.Cell> getHelpCellsFromFullHelp(int helpStatus){
        // Shuffled on every call, so each level draws at random from what is left.
        Collections.shuffle(remainingHelpCells);
        ArrayList<Pack.Cell> currentHelpCells = new ArrayList<>();
        int numRemainingCells;
        switch(helpStatus){
            // The first four shuffled cells, or all of them when fewer remain (a user's small drawing).
            case -1:
                // Stops early when the pool runs out, so a pool of 3 gives 3.
                for(int i=0; i<4 && !remainingHelpCells.isEmpty(); i++) {
                    currentHelpCells.add(remainingHelpCells.get(0));
                    remainingHelpCells.remove(0);
                }
                break;
            case 0:
                numRemainingCells = remainingHelpCells.size()/4;
                for(int i=0; i<numRemainingCells; i++) {
                    currentHelpCells.add(remainingHelpCells.get(i));
                    remainingHelpCells.remove(i);
                }
                break;
            case 1:
                numRemainingCells = remainingHelpCells.size()/2;
                for(int i=0; i<numRemainingCells; i++) {
                    currentHelpCells.add(remainingHelpCells.get(i));
                    remainingHelpCells.remove(i);
                }
                break;
            case 2:
                // Level 2 copies every remaining cell and removes none from the pool.
                numRemainingCells = remainingHelpCells.size();
                for(int i=0; i<numRemainingCells; i++) {
                    currentHelpCells.add(remainingHelpCells.get(i));
                }
                break;
        }
        return currentHelpCells;
    }

    //Add copies of the drawing's cells to the clicked cells
	private void addCurrentDrawingCellsToClickedCells(Pack.Drawing drawing) {
		// The copies keep later recolouring of clickedCells out of the drawing until it is saved.
		// Each copy is undoable, since counter advances. A saved drawing holds the white solution
		// cells too: a copy of an already listed cell replaces that entry, so none is listed twice.
		for(int z=0; z<drawing.getCells().size(); z++){
			// A fresh Cell per saved cell, so the drawing's own objects are never put into
			// clickedCells.
			Pack.Cell mClickedCell = new Pack.Cell();
			int mColumn = drawing.getCells().get(z).getColumn();
			int mRow = drawing.getCells().get(z).getRow();
			int mColor = drawing.getCells().get(z).getColour();
			mClickedCell.setColour(mColor);
			mClickedCell.setRow(mRow);
			mClickedCell.setColumn(mColumn);
			// Example: a saved white cell at (2,4), where the solution is also white, replaces
			// that white entry and counter stays put; a saved red cell at a new position goes to
			// index counter and counter grows by one.
			int listed = isCellFilled(mColumn, mRow);
			if (listed != -1)
				clickedCells.set(listed, mClickedCell);
			else
				clickedCells.add(counter++, mClickedCell);
		}
	}

	/**
	 * Paints only. Positions not in the drawing keep their current colour, such as the easy-mode
	 * guide.
	 */
	private void pocetenCrtez() {
		for(int z=0; z<currentDrawing.getCells().size(); z++){
			int mColumn = currentDrawing.getCells().get(z).getColumn();
			int mRow = currentDrawing.getCells().get(z).getRow();
			int mColor = currentDrawing.getCells().get(z).getColour();
			TableRow mTableRow = (TableRow) tableLayout.getChildAt(mRow);
			TextView mTextView = (TextView) mTableRow.getChildAt(mColumn);
			mTextView.setBackgroundColor(mColor);
		}
		
	}		
	
	/**
	 * Scans the whole list and returns the index of the last entry at that position, or -1 when
	 * none is found.
	 */
	private int isCellFilled( int col,int row) {
		int i = 0, pos=-1;
		for (Pack.Cell currentCell: clickedCells) {
			if ((currentCell.getRow() == row) && (currentCell.getColumn() == col)) {
				pos = i;
			}
			i++;
		}
		return pos;
	}
	
	/**
	 * Returns 1 or 0 rather than a boolean so the scorer can add the results up.
	 */
	private int isCellCorrect(int col, int row, int color){
		int number =0;
		for (Pack.Cell currentCell: clickedCells) {
			if ((currentCell.getRow()==row) && (currentCell.getColumn()==col) && (currentCell.getColour()==color)) {
				number = 1;
			}
		}
		return number;
	}
		
	private void proverkaNaUspesnost(){
        // Free draw has no solution, so there is no score; the title shows the item's name
        // instead.
        if(currentPackType!=FilesHelper.PACK_TYPE.FREE_DRAW) {
            int mBrojNaPopolnatiKelii = 0;
            Pack.Cell cellInList = new Pack.Cell();
            //Iminjanje na broj na popolneti kelii
            for (int c = 0; c < fullSolution.getCells().size(); c++) {
                cellInList = fullSolution.getCells().get(c);
                // Each solution cell adds 1 when clickedCells has an entry at its position with
                // its colour.
                mBrojNaPopolnatiKelii += isCellCorrect(cellInList.getColumn(), cellInList.getRow(), cellInList.getColour());
            }
            //Presmetuvanje na procenti
            percentage = (mBrojNaPopolnatiKelii * 100) / fullSolution.getCells().size();
            // From 90 percent the help button switches to extra help, and it shakes the first time
            // this happens.
            if (percentage >= 90.0) {
                if (extraHelp == false)
                    mImageViewHelp.setImageResource(R.drawable.selector_extra_help);
                if (extraHelpShake == false) {
                    shakeImageViewHelp();
                    extraHelpShake = true;
                }
                extraHelp = true;
                helpChangeIcon = false;
            } else {
                extraHelp = false;
                if (helpChangeIcon == false)
                    changeHelpImage();
                helpChangeIcon = true;
            }

            // This block runs on every check at 100 percent; isWarned, the finished flag and
            // brojac keep the dialog and reward from repeating.
            if (percentage == 100.0) {     //first time when percentage is 100.0
                boolean toOpenNextItem = false;
                int size = packAllItems.size() - 1;
                // Only a free next item, with cost 0, is unlocked here; the dialog's OK then saves
                // and moves on to it.
                if (size >= (selectedItem + 1)) {
                    mItemToOpen = packAllItems.get(selectedItem + 1);
                    if (mItemToOpen.getCost() == 0) {
                        mItemToOpen.setOpen(true);
                        toOpenNextItem = true;
                    }
                }
                if (isWarned == false) {
                    final ViewDialogInfo dialogInfo = new ViewDialogInfo();
                    // A first finish shows the congratulation, with the 50-coin text outside
                    // downloaded packs.
                    if (currentPackItem.isFinished() == false) {
                        if (currentPackType != FilesHelper.PACK_TYPE.DOWNLOADS)
                            dialogInfo.showDialog(this, "CONGRATULATION",
                                    "You just finish drawing this item. Enjoy your 50 coins reward!");
                        else
                            dialogInfo.showDialog(this, "CONGRATULATION",
                                    "You just finish drawing this item.");

                        final boolean finalToOpenNextItem = toOpenNextItem;
                        dialogInfo.setOkListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (finalToOpenNextItem) {
                                    nextLevelOpen();
                                }
                                dialogInfo.dialog.dismiss();
                            }
                        });
                        isWarned = true;
                    } else if (brojac > 0) {
                        dialogInfo.showDialog(this, "CONGRATULATION", "You just finish drawing this item.");
                        dialogInfo.setOkListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogInfo.dialog.dismiss();
                            }
                        });
                        isWarned = true;
                    }
                }
                // Coins are paid only on the first finish, and never for downloaded packs.
                if (currentPackItem.isFinished() == false) {
                    if (currentPackType != FilesHelper.PACK_TYPE.DOWNLOADS)
                        dodeluvanjePariIgrac();
                }

                // Marked finished in memory; it reaches storage with the next save.
                currentPackItem.setFinished(true);

                // Redraws the board from the solution, covering any leftover guide colour.
                crtanjeNaResenieto();
            }
            mTextViewProcenti.setText((int) percentage + " %");
        }
	}

    /**
     * Saves first; the save task then opens the next item and tries to show an interstitial.
     */
    public void nextLevelOpen(){
        openNextLevelClicked = true;
        new WriteCurrentWorkToInternal().execute();
    }

	public void displayInterstitialAds() {
		boolean adsFree = GamePreferences.restoreIsAdsFree(this);
		// Shown only when the player has not bought ad removal and an ad has finished loading.
		if (!adsFree){
			if (interstitialAd.isLoaded())
				interstitialAd.show();
		}
	}

    //Reset the board to its starting state
	private void pocetniPozicii(){
        // Restarts the undo part; the clear below empties every entry, white cells included.
        counter = 0;
        //Clear the global clicked cells array
        clickedCells.clear();
        currentDrawingModified = false;

        // Help status goes back to 0, so the three paid levels can be bought again.
        currentPackItem.setHelpStatus(0);

        if(currentPackType == FilesHelper.PACK_TYPE.FREE_DRAW)   //FREE DRAW
        {
            mImageViewHelp.setImageResource(R.drawable.icon_help_disable);
            mImageViewHelp.setEnabled(false);
            ImageView imgZoom = (ImageView) findViewById(R.id.imgZoom);
            imgZoom.setVisibility(View.GONE);
            mTextViewProcenti.setText(currentPackItem.getItemName());
        } else{     //NOT FREE DRAW
            changeHelpImage();
        }

        if(currentPackType!=FilesHelper.PACK_TYPE.FREE_DRAW) {  //NOT FREE DRAW
            helpCells = generateFullHelpFromJson(); //Same help as old help because you have full solution
            // A fresh pool, so cells handed out before the reset can be given again.
            remainingHelpCells = new ArrayList<>();
            remainingHelpCells.clear();
            remainingHelpCells.addAll(helpCells);
        }
        // An empty drawing gets up to four starter help cells, and the white solution cells are
        // listed again because clickedCells was cleared.
        if((currentDrawing.getCells().size()==0) && (currentPackType!=FilesHelper.PACK_TYPE.FREE_DRAW)) {  //NOT FREE DRAW
            currentDrawing.setCells(getHelpCellsFromFullHelp(-1));  //Help level 0
            addWhiteCellsToClickedCellsArray();
        }
        // Copies go in front of the white cells (or in place of one), and counter ends equal to the
        // number in front.
        addCurrentDrawingCellsToClickedCells(currentDrawing);
        pocetenCrtez();
        proverkaNaUspesnost();
    }

	/**
	 * Whitens every square, then paints each solution cell in its own colour.
	 */
	private void crtanjeNaResenieto() {
		for (int i=0; i<NUMBERS_OF_COLUMS; i++) { 
			TableRow mTableRow = (TableRow) tableLayout.getChildAt(i);
			for (int j=0; j<NUMBERS_OF_ROWS; j++) {
				TextView mTextView = (TextView) mTableRow.getChildAt(j);
				mTextView.setBackgroundColor(Color.WHITE);
			}
		}
		for(int z=0; z<fullSolution.getCells().size(); z++){
			int mColumn = fullSolution.getCells().get(z).getColumn();
			int mRow = fullSolution.getCells().get(z).getRow();
			int mColor = fullSolution.getCells().get(z).getColour();
			TableRow mTableRow = (TableRow) tableLayout.getChildAt(mRow);
			TextView mTextView = (TextView) mTableRow.getChildAt(mColumn);
			mTextView.setBackgroundColor(mColor);
		}
	}

    /**
     * Builds a view-only copy of a drawing in PixelView squares. The outer loop makes rows and the
     * inner loop squares, so getCellColourAtPos receives the inner index as the column and the
     * outer as the row.
     */
    public static PixelTableLayout generateLayoutFromDrawing(Context context, Pack.Drawing drawing, boolean showGrid){

        // Layout parametrite na tabelata
        TableRow.LayoutParams rowLp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT, 1f);
        PixelTableLayout pixelTableLayout = new PixelTableLayout(context);
        pixelTableLayout.setStretchAllColumns(true);
        pixelTableLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        pixelTableLayout.setLayoutParams(rowLp);
        // Kreiranje na tabela kelii
        TableRow.LayoutParams cellLp = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        if(showGrid){
            // The margins leave gaps that show the layout's white background as grid lines.
            cellLp.setMargins(1, 1, 1, 1);  // Grid lines
        }
        for (int i = 0; i < NUMBERS_OF_COLUMS; i++) {
            TableRow tableRow = new TableRow(context);
            for (int j = 0; j < NUMBERS_OF_ROWS; j++) {
                PixelView view = new PixelView(context);
                view.setLayoutParams(cellLp);
                // A position without a cell gets colour 0, which is fully transparent, so the
                // white background shows through.
                int colour = getCellColourAtPos(drawing, j, i);
                view.setBackgroundColor(colour);
                tableRow.addView(view);
            }
            pixelTableLayout.addView(tableRow);
        }

        return pixelTableLayout;
    }

    /**
     * The first matching cell wins; 0 means no cell at that position.
     */
    public static int getCellColourAtPos(Pack.Drawing drawing, int col, int row){
        for (Pack.Cell cell : drawing.getCells()) {
            if (cell.getColumn() == col)
                if (cell.getRow() == row) {
                    return cell.getColour();
                }
        }
        return 0;
    }

	/**
	 * Returns the first drawing of the requested type, or null when the item has none.
	 */
	private Pack.Drawing getDrawingByType(ArrayList<Pack.Drawing> itemDrawings , Pack.DRAWING_TYPE drawingType){
            for(Pack.Drawing drawing : itemDrawings){
                if(drawing.getDrawingType() == drawingType)
                    return drawing;
            }
		    return null;
	}

	@Override
	public void onBackPressed() {
        // Back takes the same save-or-leave path as the home button.
        finishDrawingItem();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with reportActivityStart in onStart.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	private void dodeluvanjePariIgrac() {
		//Dodeluvanje 50 pari na igracot po uspesno zavrsena slika i per usecasot
		player.setCoins(player.getCoins() + 50);		
		mPlayerMoney.setText(Integer.toString(player.getCoins()));
		// Written at once, like every other coin change on this screen.
		FilesHelper.writePlayerInfoToInternal(this, player);
	}

	/**
	 * From 90 percent it shows the extra-help icon; below that, the icon's number falls as the
	 * status rises: status 0 shows icon3 and status 3 shows icon0.
	 */
	private void changeHelpImage(){
		if(percentage >= 90.0){
			if(extraHelp == false)
                mImageViewHelp.setImageResource(R.drawable.selector_extra_help);
            extraHelp = true;
		}

        else {
            extraHelp = false;
            int mLevelOfHelp = currentPackItem.getHelpStatus();
            switch (mLevelOfHelp) {
                case 0:
                    mImageViewHelp.setImageResource(R.drawable.selector_help_icon3);
                    break;
                case 1:
                    mImageViewHelp.setImageResource(R.drawable.selector_help_icon2);
                    break;
                case 2:
                    mImageViewHelp.setImageResource(R.drawable.selector_help_icon1);
                    break;
                case 3:
                    mImageViewHelp.setImageResource(R.drawable.selector_help_icon0);
                    break;
            }
        }
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    		// The billing helper gets the result first; only results it does not handle go to the
    		// default handling, and the shop's callback manager receives every result.
    		if (!mHelper.handleActivityResult(requestCode, 
    			resultCode, data)) {
    			super.onActivityResult(requestCode, resultCode, data);
    		}

        //Shop
        callbackManagerShop.onActivityResult(requestCode, resultCode, data);
    }

    @Override
	 public void onDestroy() {
	  super.onDestroy();
	  // Disposed and set to null so the billing helper is not used after this point; the video
	  // listener is removed as well.
	  if (mHelper != null) mHelper.dispose();
	  mHelper = null;
	  vunglePub.removeEventListeners(vungleDefaultListener);
	 }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    /*
     * Code to be executed in an AsyncTask (a seperate thread from the UI
     * thread).
     */
    class GenerateDrawableFromCellsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built in doInBackground and added to the preview in onPostExecute, which runs on the UI
         * thread.
         */
        PixelTableLayout pixelTableLayout;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            pixelTableLayout = GameActivity.generateLayoutFromDrawing(GameActivity.this,
                    fullSolution, true);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            // Show the generated preview of the full solution
            layPreviewImage.addView(pixelTableLayout);
        }
    }

    /**
     * Saves the whole pack to internal storage with a blocking progress dialog. When done, it
     * leaves this screen, unless onPause started it.
     */
    class WriteCurrentWorkToInternal extends AsyncTask<Void, Void, Void> {
        // False for the save that onPause starts: the player comes back to this screen.
        boolean leaveWhenDone = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the first save and reused by later ones; it cannot be cancelled, so the
            // user waits for the write.
            if (writingDataProgressDialog == null) {
                writingDataProgressDialog = new ProgressDialog(GameActivity.this);
                writingDataProgressDialog.setMessage("Saving your work...");
                writingDataProgressDialog.setIndeterminate(false);
                writingDataProgressDialog.setCancelable(false);
            }
            writingDataProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            //set current drawing to current pack item and save it to the right position in the current drawings
            currentDrawing.setCells(clickedCells);
            currentItemDrawings.set(0, currentDrawing);
            currentPackItem.setItemDrawings(currentItemDrawings);

            if (currentPackType == FilesHelper.PACK_TYPE.FREE_DRAW) {
                currentPackItem.setFinished(true);
                currentPackItem.setPicture("freedraw_placeholder");
                // The name uses the 1-based position: item index 4 becomes "Free Drawing 5".
                int lev = (selectedItem + 1);
                currentPackItem.setItemName("Free Drawing " + lev);
                // The saved "new drawing" slot becomes a drawing, so a fresh empty slot (the
                // asset's only item) goes last.
                if (freeDrawNewItem) {
                    packAllItems.add(FilesHelper.readPackFromAsset(GameActivity.this, currentPackType, false).getItems().get(0));
                    freeDrawNewItem = false;
                }
            }
            // The item is put back at its index and the whole pack is written, including the next
            // item when nextLevelOpen unlocked it.
            packAllItems.set(selectedItem, currentPackItem);
            mPack.setItems(packAllItems);
            mPack.setPackName(mPackName);
            FilesHelper.writePackToInternal(GameActivity.this, mPack, currentPackType, easyMode);
            // Cleared after the write, so a pause that follows does not save again.
            currentDrawingModified = false;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Close the progress dialog and leave the screen
            if (!isFinishing()) {
                if(writingDataProgressDialog!=null && writingDataProgressDialog.isShowing())
                    writingDataProgressDialog.dismiss();

                if(!leaveWhenDone)
                    return;
                if(currentPackType==FilesHelper.PACK_TYPE.FREE_DRAW){
                    openFreeDrawItemsActivity();
                } else if (openNextLevelClicked) {
                    openNextLevelClicked = false;
                    // The item list opens when the item count equals selectedItem; otherwise the
                    // next item opens, followed by an interstitial when one is ready.
                    if(mPack.getItems().size() == selectedItem)
                        openItemsActivity();
                    else
                        openGameActivity();
                    displayInterstitialAds();
                } else
                    openItemsActivity();
            }
        }
    }
    private void openFreeDrawItemsActivity(){
        Intent intent = new Intent(this, ItemsFreeDrawCardViewActivity.class);
        startActivity(intent);
        GameActivity.this.finish();
    }
    /**
     * Sends the saved pack, so an item unlocked by this finish arrives open, along with the other
     * extras and the next index.
     */
    private void openGameActivity(){
        Intent i = new Intent(this, GameActivity.class);
        i.putExtra("selected_item", selectedItem + 1);
        i.putExtra("pack_info", mPack);
        i.putExtra("easy_mode", easyMode);
        i.putExtra("pack_type", currentPackType);

        startActivity(i);
        GameActivity.this.finish();
    }
    private void openItemsActivity(){
        // Downloaded packs go to their own list screen, which gets no extras; other packs send the
        // pack and mode back to the card list.
        if (currentPackType == FilesHelper.PACK_TYPE.DOWNLOADS) {
            Intent intent = new Intent(GameActivity.this, ItemsDownloadsActivity.class);
            startActivity(intent);
            GameActivity.this.finish();
        } else {
            Intent intent = new Intent(GameActivity.this, ItemsCardViewActivity.class);
            intent.putExtra("pack_info", mPack);
            intent.putExtra("easy_mode", easyMode);
            intent.putExtra("pack_type", currentPackType);
            startActivity(intent);
            GameActivity.this.finish();
        }
    }

    /**
     * OK saves, and the save task then opens the free-draw list; Cancel leaves without saving.
     */
    private void askForFreeDrawSave(){
        final Dialog dialog = new Dialog(GameActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_clear);
        Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/PressStart2P-Regular.ttf");
        //Basic Elements from the contents.xml
        Button mCancel = (Button) dialog.findViewById(R.id.buttonNegative);
        Button mOK = (Button) dialog.findViewById(R.id.buttonPositive);
        TextView mTitle = (TextView) dialog.findViewById(R.id.textViewTitle);
        TextView mMessage = (TextView) dialog.findViewById(R.id.textViewMessage);

        mCancel.setTypeface(custom_font);
        mOK.setTypeface(custom_font);
        mTitle.setTypeface(custom_font);
        mMessage.setTypeface(custom_font);

        //Setting from the CustomView
        mOK.setText("  OK  ");
        mTitle.setText("Save Item?");
        mMessage.setText("Do you want to save this item?");

        mOK.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                // The dialog is dismissed while the save runs; the save's own progress dialog
                // takes over.
                new WriteCurrentWorkToInternal().execute();
                dialog.dismiss();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                // Cleared so onPause, which runs as the activity finishes, saves nothing.
                currentDrawingModified = false;
                Intent intent = new Intent(GameActivity.this, ItemsFreeDrawCardViewActivity.class);
                startActivity(intent);
                dialog.dismiss();
                GameActivity.this.finish();
            }
        });

        dialog.show();
    }

    /**
     * Called by the video library. Only a view reported as successful pays 50 coins, and the UI
     * work is posted to the UI thread.
     */
    private final EventListener vungleDefaultListener = new EventListener() {


        @Override
        public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            if (wasSuccessfulView) {
                GameActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addPurchasedCoinsAndUpdateUI(50);
                        CustomToast dialogInfo = new CustomToast(GameActivity.this, "You receive 50 coins. Enjoy your rewards!");
                        dialogInfo.show();
                        // The shop is closed only if it was opened on this screen.
                        if (viewDialogShop != null)
                            viewDialogShop.getDialog().dismiss();
                    }
                });
            }
        }

        @Override
        public void onAdStart() {
        }

        @Override
        public void onAdUnavailable(String reason) {
        }

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {
            Log.d("DefaultListener", "This is a default eventlistener.");
        }

        @Override
        @Deprecated
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {

        }
    };


    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with vunglePub.onResume in onResume.
        vunglePub.onPause();

        // Unsaved changes are saved, and the player stays on this screen when it resumes.
        if(currentDrawingModified) {
            // leaveWhenDone false keeps the save from opening another screen when it completes.
            WriteCurrentWorkToInternal saveOnPause = new WriteCurrentWorkToInternal();
            saveOnPause.leaveWhenDone = false;
            saveOnPause.execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        vunglePub.onResume();

        if(clickedCells!=null){
            Log.i("asdasd", "asdasd");
        }
    }

}
