/*
 * Shows one syllabary tab. The pager passes a type through the arguments bundle, and the fragment
 * shows the host activity's shared word list in a four-column grid, telling SyllabaryAdapter
 * whether this is the type 0 tab.
 */
package com.elverix.nihongo.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elverix.nihongo.R;
import com.elverix.nihongo.activity.SyllabariesAcitivity;

import app.ui.list.SyllabaryAdapter;

public class SyllabaryFragment extends Fragment {
  private SyllabariesAcitivity activity;
  private RecyclerView recyclerView;
  private GridLayoutManager layoutManager;
  private SyllabaryAdapter adapter;
  /**
   * Stays 0 when no arguments were set, so such a fragment behaves as the first tab.
   */
  private int type = 0;

  public static SyllabaryFragment newInstance(int type) {
    SyllabaryFragment fragment = new SyllabaryFragment();
    Bundle args = new Bundle();
    args.putInt("type", type);
    fragment.setArguments(args);
    return fragment;
  }

  private void setupRecyclerView(View view) {
    recyclerView = view.findViewById(R.id.myRecycleView);
    recyclerView.setHasFixedSize(true);
    layoutManager = new GridLayoutManager(activity, 4);
    recyclerView.setLayoutManager(layoutManager);
    // Passes the activity's own list, so the activity must have filled it before this view is
    // created.
    adapter = new SyllabaryAdapter(activity, activity.getSubjects(), type == 0);
    recyclerView.setAdapter(adapter);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The cast requires the host to be SyllabariesAcitivity, since getSubjects and the adapter's
    // context both come from it.
    activity = (SyllabariesAcitivity) getActivity();
    Bundle args = getArguments();
    if (args != null) {
      type = args.getInt("type");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_syllabaries, container, false);
    setupRecyclerView(view);
    return view;
  }
}
