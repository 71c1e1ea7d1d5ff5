package com.tortedex.beqbe.controllers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.tortedex.beqbe.model.Conversation;
import com.tortedex.beqbe.model.Conversations;
import com.tortedex.beqbe.model.Conversator;
import com.tortedex.beqbe.model.Friend;
import com.tortedex.beqbe.model.Message;
import com.tortedex.beqbe.model.Messages;
import com.tortedex.beqbe.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;

/**
 * Singleton that caches the conversation list in memory and stores it as conversations.json in the
 * app files directory.
 */
public class ConversationsController {

    private static ConversationsController INSTANCE;
    private File file;
    private Conversations conversations;

    /**
     * Only the first caller's Context sets the file location; Context arguments passed after that
     * are ignored.
     */
    public static ConversationsController getInstance(Context cont){
        if(INSTANCE == null){
            INSTANCE = new ConversationsController(cont);
        }
        return INSTANCE;
    }

    private ConversationsController(Context cont) {
        if(file == null) file = new File(cont.getFilesDir(), "conversations.json");
        if(file.exists()) conversations =  getConversations();
    }

    public Conversations getConversations(){
        // An empty cached list is treated like no cache, so calls reread the file while the list
        // stays empty.
        if(conversations == null || conversations.isEmpty()) {
            conversations = getConversationsFromFile();
        }
        return conversations;
    }

    /**
     * Returns null when the file is missing. On unparsable JSON it returns the previous cache,
     * which may be null.
     */
    private Conversations getConversationsFromFile(){
        Conversations conversationsAux = new Conversations();
        Gson gson = new Gson();
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        JsonReader reader = new JsonReader( fileReader );
        reader.setLenient(true);       // accept slightly malformed JSON

        try {
            conversationsAux = gson.fromJson(reader, Conversations.class);
        } catch(JsonSyntaxException ex){
            ex.printStackTrace();
            // The finally block still closes both readers before this value is returned.
            return conversations;
        }finally {
            try {
                fileReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return conversationsAux;
    }

    /**
     * Every entry with the same id or the same conversator id is replaced by the given object, in
     * its original position. An empty list is neither extended nor saved. A non-empty list is
     * saved even when nothing matched.
     */
    public void updateConversation(Conversation conversation) {
        Conversations conversationsAux = getConversations();
        Conversations conversationsAux2 = new Conversations();
        if(conversationsAux == null){conversationsAux = new Conversations();}
        if(!conversationsAux.isEmpty()){
            for(Conversation c : conversationsAux){
                if(c.id == conversation.id || (c.conversator != null && conversation.conversator != null && c.conversator.id == conversation.conversator.id)){
                    conversationsAux2.add(conversation);
                }else{
                    conversationsAux2.add(c);
                }
            }
            saveConversations(conversationsAux2);
        }
    }

    /**
     * Counts unread conversations whose last message came from the conversator. Unread ones with
     * no messages or no conversator also count.
     */
    public int getUnreadedMessagesFromAllConvs(Context cont) {
        int counter = 0;
        Conversations convsAux = getConversations();
        if(convsAux == null){
            return counter;
        }else{
            for(Conversation c : convsAux){
                if(c.unread){
                    if((c.messages == null || c.messages.isEmpty()) && c.conversator != null){
                        // Messages loaded from the per-user file stay attached to the conversation
                        // object.
                        MessagesController msgController = MessagesController.getInstance(new File(cont.getFilesDir(), c.conversator.user_id + ".json"));
                        c.messages = msgController.getMessages(true);
                    }
                    if(c.messages != null && !c.messages.isEmpty() && c.conversator != null){
                        // This sorts the conversation's list in place using Message's natural
                        // order. The element at the end of that order is taken as the last
                        // message.
                        Collections.sort(c.messages);
                        Message lastMessage = c.messages.get(c.messages.size() - 1);
                        if(lastMessage.sender_id == c.conversator.user_id){
                            counter ++;
                        }
                    }else{
                        counter ++;
                    }
                }
            }
        }
        return counter;
    }

    public void saveConversations(Conversations conversationsAux2) {
        // The cache is replaced before writing, so memory changes even if the write fails.
        this.conversations = conversationsAux2;
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Util.saveObjectToFile(file, conversationsAux2);
    }

    /**
     * Needs a loaded list whose entries all have a conversator. A conversator user_id match only
     * reports that a conversation exists. An id-only match also appends the message, marks the
     * conversation read and saves.
     */
    private boolean checkConvExists(Friend friend, Message msg) {
        boolean exists = false;
        for(Conversation conv : conversations){
            if(conv.conversator.user_id == friend.user_id){
                exists = true;
                break;
            }else if(conv.id == friend.user_id){
                exists = true;
                conv.messages.add(msg);
                conv.text = msg.text;
                conv.date = msg.date;
                conv.unread = false;
                updateConversation(conv);
                break;
            }
        }
        return exists;
    }

    public void addNewConversation(Friend friend, Message message) {
        if(!checkConvExists(friend, message)) {
            Conversator conversator = new Conversator(friend);
            Conversation conversation = new Conversation();
            conversation.conversator = conversator;
            conversation.id = friend.user_id;
            conversation.text = message.text;
            conversation.unread = false;
            conversation.date = message.date;
            Conversations convs = new Conversations(conversations);
            // New conversations go to the front of the list.
            convs.add(0, conversation);
            saveConversations(convs);
        }
    }

    /**
     * Every entry whose conversator user_id equals the sender is marked unread and gets the
     * message. The last such entry is returned. With no match, a new conversation is appended at
     * the end.
     */
    public Conversation updateConversationLastMessage(Message message, Friend friend) {
        Conversations conversationsAux = getConversations();
        Conversations conversationsAux2 = new Conversations();
        Conversation conversationToUpdate = null;
        if(conversationsAux != null && !conversationsAux.isEmpty()){
            for(Conversation c : conversationsAux){
                if(c.conversator != null && c.conversator.user_id == message.sender_id){
                    c.unread = true;
                    c.text = message.text;
                    c.date = message.date;
                    if(c.messages == null){
                        c.messages = new Messages();
                    }
                    c.messages.add(message);
                    conversationToUpdate = c;
                }
                conversationsAux2.add(c);
            }
        }
        if(conversationToUpdate == null){
            Conversation conversationAux = new Conversation();
            conversationAux.id = message.sender_id;
            conversationAux.date = message.date;
            conversationAux.unread = true;
            conversationAux.text = message.text;
            if(friend != null) {
                conversationAux.conversator = new Conversator(friend);
            }else {
                // Without a friend, the conversator carries only the sender's user_id.
                conversationAux.conversator = new Conversator();
                conversationAux.conversator.user_id = message.sender_id;
            }
            conversationAux.messages = new Messages();
            conversationAux.messages.add(message);
            conversationToUpdate = conversationAux;
            conversationsAux2.add(conversationAux);
        }
        saveConversations(conversationsAux2);
        return conversationToUpdate;
    }
}
