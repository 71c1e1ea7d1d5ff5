package com.tortedex.beqbe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.briveria.progress.FNGMessage;
import com.briveria.progress.FNGProgress;
import com.tortedex.beqbe.cell.adapters.CommentCellAdapter;
import com.tortedex.beqbe.controller.BottomBarController;
import com.tortedex.beqbe.controller.UserController;
import com.tortedex.beqbe.model.Comment;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.stats.StatsHelper;
import com.tortedex.beqbe.task.DeleteCommentTask;
import com.tortedex.beqbe.task.GetQubeCommentsPreviousTask;
import com.tortedex.beqbe.task.GetQubeCommentsTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Comments of a Qube ("qube" extra): the latest ones, earlier ones from the "load more" row at the
 * top, a new comment through MessageFormActivity and deleting the user's own comments.
 */
public class QubeCommentsActivity extends BaseActivity {

	ListView listView;
	CommentCellAdapter c_adapter;
	List<Comment> comments;
	TextView title;
	Qube qube;

	private int ADD_COMMENT = 20031;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qube_comments);
		listView = (ListView) findViewById(R.id.commentList);
		title = (TextView) findViewById(R.id.header_title);
		qube = (Qube) getIntent().getExtras().get("qube");
		title.setText(qube.getName());

		comments = new ArrayList<Comment>();
		c_adapter = new CommentCellAdapter(this, R.layout.cell_qube_comment, comments);
		listView.setAdapter(c_adapter);
		// La fila nula de arriba es la de "cargar más"
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (comments.get(position) == null) loadPreviousComments();
			}
		});

		loadComments();
	}

	@Override
	protected void onStart() {
		super.onStart();
		StatsHelper.onStart(this, "Qube Comentarios");
	}

	@Override
	protected void onStop() {
		super.onStop();
		StatsHelper.onStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatsHelper.onResume(this);
	}

	@Override
	protected void onPause() {
		StatsHelper.onPause(this);
		super.onPause();
	}

	public void loadComments() {
		FNGProgress.show();
		new GetQubeCommentsTask() {
			@Override
			protected void onPostExecute(List<Comment> result) {
				if (result != null) {
					comments.clear();
					comments.addAll(result);
					Collections.sort(comments);
					if (!comments.isEmpty()) c_adapter.showHeader();
					c_adapter.notifyDataSetChanged();
					FNGProgress.dismiss();
				} else {
					FNGMessage.showErrorMessage(R.string.error_general);
				}
			}
		}.execute(qube.getId());
	}

	public void loadPreviousComments() {
		FNGProgress.show();
		c_adapter.removeHeader();
		new GetQubeCommentsPreviousTask() {
			@Override
			protected void onPostExecute(List<Comment> result) {
				if (result == null) {
					c_adapter.showHeader();
					c_adapter.notifyDataSetChanged();
					FNGMessage.showErrorMessage(R.string.error_general);
					return;
				}
				// Sin comentarios anteriores la fila de "cargar más" ya no vuelve
				if (result != null && !result.isEmpty()) {
					comments.addAll(result);
					Collections.sort(comments);
					c_adapter.showHeader();
				}
				c_adapter.notifyDataSetChanged();
				FNGProgress.dismiss();
			}
		}.execute(qube.getId(), comments.get(0).getId());
	}

	public void deleteComment(final Comment comment) {
		FNGProgress.show();
		new DeleteCommentTask() {
			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					comments.remove(comment);
					if (comments.size() == 1 && comments.get(0) == null) c_adapter.removeHeader();
					c_adapter.notifyDataSetChanged();
					setResult(RESULT_OK);
					FNGProgress.dismiss();
				} else {
					FNGMessage.showErrorMessage(R.string.error_general);
				}
			}
		}.execute(comment.getId(), qube.getId());
	}

	public void addCommentClick(View v) {
		if (UserController.getController().isUserLogued()) {
			Intent intent = new Intent(this, MessageFormActivity.class);
			intent.putExtra("qube", qube);
			startActivityForResult(intent, ADD_COMMENT);
		} else {
			BottomBarController.getController().openLogin();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ADD_COMMENT && resultCode == RESULT_OK) {
			StatsHelper.sendEvent("user_interaction", "comentar", "qube", null);
			setResult(RESULT_OK);
			loadComments();
		}
	}
}
