/*
 * A full-screen translucent dialog that lists strings and reports one chosen position to a
 * PickerInterface, either when a row is tapped or, via the set button, the row the adapter marks
 * as current. build must run before the dialog is shown, since it inflates the layout, creates the
 * adapter and attaches every listener. The scroll listener tracks the first visible row and its
 * pixel offset, then snaps to the nearer row once scrolling stops. The arrow images animate
 * one-row steps with a CountDownTimer, and the shared enabled flag blocks a second step and
 * freezes index updates while one runs.
 */
package de.ixvoza.mobiletv.view;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.adapter.PickerDialogAdapter;
import de.ixvoza.mobiletv.interfaces.PickerInterface;

import java.util.List;

public class PickerDialog extends Dialog
{

	private final Context context;
	private PickerInterface pickerInterface;
	private ListView list;
	private PickerDialogAdapter adapter;
	private ImageView up;
	private ImageView down;
	private Button btnCancel;
	private Button btnSet;

	private int index = 0;
	private int top = 0;

	private boolean enabled = true;
	private CountDownTimer timeOutTimer;
	private int topOffset = 0;

	private int itemHeight = 0;

	public PickerDialog(Context context)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.context = context;
	}

	public void build(String title, List<String> list, final int actualPosition) 
	{
		RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.picker_dialog, null);
		up = (ImageView) root.findViewById(R.id.pickerDialogUp);
		down = (ImageView) root.findViewById(R.id.pickerDialogDown);
		btnCancel = (Button) root.findViewById(R.id.pickerDialogCancel);
		btnSet = (Button) root.findViewById(R.id.pickerDialogSet);
		this.list = (ListView) root.findViewById(R.id.pickerDialogList);
		adapter = new PickerDialogAdapter(this.context, this, list);
		this.list.setAdapter(adapter);
		this.list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (pickerInterface != null)
					pickerInterface.selected(position);
				close();
			}
		});
		this.list.setSelection(actualPosition);

		TextView tv = (TextView) root.findViewById(R.id.pickerDialogTitle);
		tv.setText(title);

		this.list.setOnScrollListener(scrollChangeListener);

		up.setOnClickListener(downclick);
		down.setOnClickListener(upclick);
		btnCancel.setOnClickListener(cancel);
		btnSet.setOnClickListener(set);

		// Must be set before setUpDownVisibility, which reads index and the adapter count.
		index = actualPosition;

		setUpDownVisibility();

		itemHeight = (int) this.context.getResources().getDimension(R.dimen.DatePickerItemHeight);

		this.setContentView(root);
	}

	private final AbsListView.OnScrollListener scrollChangeListener = new AbsListView.OnScrollListener()
	{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				// top is already absolute, so with itemHeight 60 and top 35 the half-hidden first
				// row is passed and the next one snaps to the top.
				if (Math.abs(top) > itemHeight/2)
				{
					index++;
				}
				list.setSelectionFromTop(index, 0);
				setUpDownVisibility();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// During an arrow animation, setSelectionFromTop also fires onScroll, so index and top
			// stay frozen and only the adapter's current row is refreshed.
			if (enabled)
			{
			index = list.getFirstVisiblePosition();
			View v = list.getChildAt(0);
			top = (v == null) ? 0 : Math.abs(v.getTop());
			}
			if (top > itemHeight/2)
			{
				adapter.setAct(index+1);
			}
			else
			{
				adapter.setAct(index);
			}
		}

	};

	private final View.OnClickListener upclick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			scrollTo(0, -10, index, 1);
		}
	};

	private final View.OnClickListener downclick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			scrollTo(-100, 10, index-1, -1);
		}
	};

	/**
	 * from is the starting pixel offset and increment is added on each tick; for example,
	 * downclick starts row index-1 at -100 and moves it by +10 per tick toward 0, sliding the
	 * previous row into place.
	 */
	private void scrollTo(int from, final int increment, final int fromIndex, final int indexOffset)
	{
		if (enabled == false) return;
		topOffset = from;
		enabled = false;
		timeOutTimer = new CountDownTimer(330, 30)
		{

			@Override
			public void onTick(long millisUntilFinished)
			{
				topOffset = topOffset+increment;
				list.setSelectionFromTop(fromIndex, topOffset);
			}

			@Override
			public void onFinish()
			{
				// indexOffset is applied only once the timer finishes, so index stays on the
				// starting row while the animation runs.
				index = index + indexOffset;
				list.setSelectionFromTop(index, 0);
				adapter.justsetAct(index);
				// These two scrolls cancel out, leaving the list at the position just set.
				list.scrollBy(0, -1);
				list.scrollBy(0, 1);
				setUpDownVisibility();
				// Re-enables arrow clicks and lets onScroll track index again.
				enabled = true;
			}
		}.start();
	}

	private final View.OnClickListener cancel = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			close();
		}
	};

	private final View.OnClickListener set = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (pickerInterface != null)
				pickerInterface.selected(adapter.getAct());
			close();
		}
	};

	private void setUpDownVisibility()
	{
		up.setVisibility((index > 0) ? View.VISIBLE : View.INVISIBLE);
		// The down arrow hides once index is within three rows of the end, e.g. with 10 items it
		// is hidden from index 7 onward.
		down.setVisibility(index >= adapter.getCount() - 3 ? View.INVISIBLE : View.VISIBLE);
	}

	private void close()
	{
		this.dismiss();
		this.hide();

	}

	public PickerInterface getDatePickerInterface()
	{
		return pickerInterface;
	}

	public void setPickerInterface(PickerInterface pickerInterface)
	{
		this.pickerInterface = pickerInterface;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Any touch event delivered to the dialog itself closes it before default handling.
		close();
		return super.onTouchEvent(event);

	}

}
