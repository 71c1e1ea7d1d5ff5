/*
 * Keeps the app's alerts as one shared instance, cached in memory and stored as JSON in
 * alerts.json in the app's files directory. Reads go through getAlerts, which reloads from the
 * file whenever the cache is null or empty. Each change builds or edits a list and hands it to
 * saveAlerts, which writes the file and then replaces the cache, so memory and file stay in step.
 */
package com.tortedex.beqbe.controllers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.tortedex.beqbe.model.Alert;
import com.tortedex.beqbe.model.Alerts;
import com.tortedex.beqbe.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class AlertsController {
    private static AlertsController INSTANCE = null;
    private File file;
    private Alerts alerts;


    /**
     * Only the first call's Context is used to place the file; later calls return the same
     * instance and ignore the argument.
     */
    public static AlertsController getInstance(Context cont){
        if (INSTANCE == null) {
            INSTANCE = new AlertsController(cont);
        }
        return INSTANCE;
    }

    private AlertsController(Context cont){
        if (file == null){ //cache
            file = new File (cont.getFilesDir(), "alerts.json");
        }
        // When the file is absent the cache stays null until the first save, so getAlerts may
        // return null.
        if (file.exists()){
            alerts = getAlerts();
        }
    }

    public Alerts getAlerts(){
        if (alerts == null || alerts.isEmpty())
            alerts = getAlertsFromFile();

        return alerts;
    }

    /**
     * Returns null when the file cannot be opened. On malformed JSON it returns the current cache
     * instead, so a bad file does not wipe alerts already in memory. Lenient mode lets Gson accept
     * some non-standard JSON.
     */
    public Alerts getAlertsFromFile(){
        Alerts alertsAux = new Alerts();

        FileReader userReader = null;
        try {
            userReader = new FileReader(file);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        JsonReader profReader = new JsonReader(userReader);
        profReader.setLenient(true);

        boolean error = false;

        try {
            alertsAux = new Gson().fromJson(profReader, Alerts.class);
        }  catch (JsonSyntaxException ex){
            ex.printStackTrace();
            error = true;
        }
        finally {
            try {
                userReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                profReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (error){
            return alerts;
        }
        else{
            return alertsAux;
        }
    }

    public void addAlertToAlerts (Alert alert){
        Alerts alertsAux = getAlerts();
        if (alertsAux==null)
            alertsAux = new Alerts();

        // Index 0 keeps the newest alert first.
        alertsAux.add(0, alert);

        saveAlerts(alertsAux);
    }

    public int getUnreadedAlertsCount(){
        int unreaded = 0;

        Alerts alerts = getAlerts();

        if (alerts==null)
            unreaded = 0;
        else{
            for (Alert alert : alerts) {
                if (alert.unread)
                    unreaded++;
            }
        }

        return unreaded;
    }

    public void saveAlerts(Alerts alertsAux){
        if (!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Util.saveObjectToFile(file, alertsAux);

        alerts = alertsAux;
    }

    /**
     * Builds a new list in the same order where every alert whose id equals alert.id is replaced
     * by the argument; e.g. ids [5, 3] with an update for 3 saves [5, new 3]. Nothing is saved
     * when the list is empty.
     */
    public void updateAlert(Alert alert) {
        Alerts creationsAux = getAlerts();
        Alerts creationsAux2 = new Alerts();

        if(creationsAux==null)
            creationsAux = new Alerts();

        if (!creationsAux.isEmpty()){
            for (Alert c : creationsAux) {
                if (c.id == alert.id)
                    creationsAux2.add(alert);
                else
                    creationsAux2.add(c);
            }

            saveAlerts(creationsAux2);
        }
    }
}
