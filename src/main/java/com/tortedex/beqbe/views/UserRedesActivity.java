/*
 * Edits up to seven link URLs in fixed text fields, filled from the "user_links" extra of the
 * launching intent. Field i is paired by position with link i. On save, getUserLinks compares each
 * field with its link and sorts the results into linksToDel and linksToSave. It asks
 * MyIntentService to apply them when either list is non-empty, and returns newUserLinks in the
 * "user_links" extra. Links past the seventh are queued for deletion while the fields are filled.
 */
package com.tortedex.beqbe.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.model.Link;
import com.tortedex.beqbe.services.MyIntentService;

import java.util.ArrayList;
import java.util.List;

public class UserRedesActivity extends AppCompatActivity implements View.OnClickListener {

    EditText url1, url2, url3, url4, url5, url6, url7;

    /**
     * The links to return, in field order: unchanged old links plus new ones for edited or filled
     * fields.
     */
    ArrayList<Link> newUserLinks = new ArrayList<>();
    ArrayList<Link> prevUserLinks = new ArrayList<>();

    /**
     * Links with no stored counterpart that the service must create.
     */
    ArrayList<Link> linksToSave = new ArrayList<>();
    /**
     * Old links the service must remove: overflow links, cleared fields and the old version of
     * edited fields.
     */
    ArrayList<Link> linksToDel = new ArrayList<>();

    /**
     * The order here sets which field pairs with which index of prevUserLinks.
     */
    List<EditText> editTxtArr = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_redes);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.cancelEditProfile).setOnClickListener(this);
        findViewById(R.id.saveProfile).setOnClickListener(this);

        url1 = (EditText) findViewById(R.id.url1);
        url2 = (EditText) findViewById(R.id.url2);
        url3 = (EditText) findViewById(R.id.url3);
        url4 = (EditText) findViewById(R.id.url4);
        url5 = (EditText) findViewById(R.id.url5);
        url6 = (EditText) findViewById(R.id.url6);
        url7 = (EditText) findViewById(R.id.url7);

        editTxtArr.add(url1);
        editTxtArr.add(url2);
        editTxtArr.add(url3);
        editTxtArr.add(url4);
        editTxtArr.add(url5);
        editTxtArr.add(url6);
        editTxtArr.add(url7);

        // Null when the extra is absent, and then no field is filled.
        prevUserLinks = (ArrayList<Link>) getIntent().getSerializableExtra("user_links");
        if (prevUserLinks == null) {
            prevUserLinks = new ArrayList<>();
        } else {
            setLinksToEdits(prevUserLinks, editTxtArr);
        }
    }

    // Links that don't fit in the available fields are marked for deletion
    private void setLinksToEdits(List<Link> prevUserLinks, List<EditText> editTxtArr) {
        for (int i = 0; i < prevUserLinks.size(); i++ ) {
            try {
                // For index 7 and up the field lookup throws, so that link is queued for deletion;
                // e.g. nine links put the last two in linksToDel and they are not returned.
                editTxtArr.get(i).setText(prevUserLinks.get(i).url);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                linksToDel.add(prevUserLinks.get(i));
            }
        }
    }

    /**
     * For each field against the old link at the same index: empty deletes it, different text
     * deletes it and saves a new link, and the same text keeps it. With no old link, non-empty
     * text only saves a new link. E.g. old [a,b] and fields "a","","c" keep a, delete b and save
     * c.
     */
    private void getUserLinks() {
        for (int i = 0; i < editTxtArr.size(); i++) {
            String linkAux = editTxtArr.get(i).getText().toString();

            Link aux = null;
            try {
                // Beyond the end of the old list this throws and aux stays null, so the field
                // counts as new.
                aux = prevUserLinks.get(i);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            if (aux != null) {
                if (TextUtils.isEmpty(linkAux)) {
                    linksToDel.add(aux);
                } else if (!aux.url.equals(linkAux)) {
                    linksToDel.add(aux);
                    Link link = new Link();
                    link.url = linkAux;
                    linksToSave.add(link);
                    newUserLinks.add(link);
                } else {
                    newUserLinks.add(aux);
                }
            } else {
                if (!TextUtils.isEmpty(linkAux)) {
                    Link link = new Link();
                    link.url = linkAux;
                    newUserLinks.add(link);
                    linksToSave.add(link);
                }
            }
        }

        // linksToDel may already hold overflow links from setLinksToEdits, so those alone are
        // enough to trigger the update.
        if (!linksToDel.isEmpty() || !linksToSave.isEmpty()) {
            MyIntentService.updateUserLinks(this, linksToDel, linksToSave);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cancelEditProfile:
                finish();
                break;
            case R.id.saveProfile:

                // Must run before the extra is set, since it is what fills newUserLinks.
                getUserLinks();

                Intent in = getIntent();
                // Overwrites the incoming "user_links" on the reused launching intent with the
                // edited list.
                in.putExtra("user_links", newUserLinks);
                setResult(Activity.RESULT_OK, in);

                finish();
                break;
        }
    }
}
