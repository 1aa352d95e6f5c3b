/*
 * Configures the shared activity template with this app's layout, view ids and log tag, then on
 * create builds the app elements and an ad banner.
 */
package mobi.obdavia.carsquiz;

import mobi.teldebex.gamelib.ActivityTemplate;
import mobi.teldebex.gamelib.Elems.Ads;
import mobi.obdavia.carsquiz.elems.MainActElems;

public class MainActivity extends ActivityTemplate
{
	@Override
	public void myInit() 
	{
		R_layout_main = R.layout.main;
		R_id_glSurface = R.id.glSurface;
		R_id_main_frame = R.id.main_frame;
		sLogMainTag = "CARSQUIZ";
	}
	
	@Override
	public void myOnCreate()
	{
		new MainActElems(activity);
		
		ads = Ads.Create(this, 0L, 0L, R.id.adView, 0L, 0L, 0L);
	}
}
