/*
 * Sends place messages through the SDK connector, optionally after getting the device position by
 * GPS and reverse geocoding it, and reads, counts and deletes stored inbox and sent messages
 * through the database's place-message manager. Every command method takes a command id, an
 * Object[] of arguments and a UiCallBack, and most report back through onStatusChanged(cmd,
 * status, result). The current-location send runs three stages in order: GPS fix, then reverse
 * geocoding, then sendPlaceMsg. It records the active stage in the GPS request id and
 * isRevGeocode, and keeps the caller's callback in listener, so handleCancelRequest can cancel the
 * right stage and report to the right caller.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Intent;
import android.location.Location;

import com.jalnetec.ab.share.PlaceMessage;
import com.jalnetec.ab.share.ShareInformation;
import com.jalnetec.ab.share.ShareMessageRecipient;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.persistence.PlaceMessageDAOItem;
import com.jalnetec.app.atlasbook.core.persistence.PlaceMessageMgr;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.PlaceMessageReply;
import com.jalnetec.app.atlasbook.core.sdk.PlaceMessageRequest;
import com.jalnetec.app.atlasbook.core.sdk.RevGeocodeReply;
import com.jalnetec.app.atlasbook.share.MsgBoxActivity;
import com.jalnetec.app.atlasbook.share.MsgDetailActivity;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.Place;
import com.jalnetec.pal.android.gps.IGpsObserver;

import java.util.ArrayList;
import java.util.Hashtable;

public class PlaceMessageController
{
    /**
     * Error code for a recipient whose mailbox is full; sendPlaceMsg matches it case-insensitively
     * and collects those recipients to return to the caller.
     */
    private static final String FULL_FLAG = "F";
    /**
     * Error code that sendPlaceMsg only logs; recipients with it are neither saved nor returned.
     */
    private static final String INVALID_FLAG = "I";
    
    private UiEngine engine;
    /**
     * Callback from the latest sendCurrentLocationPlaceMsg call; handleCancelRequest reports to it
     * instead of to its own callback argument, and it is null until that method has run.
     */
    private UiEngine.UiCallBack listener;
    /**
     * True only while the reverse-geocoding stage of sendCurrentLocationPlaceMsg is outstanding;
     * it is set before that request and cleared when the request returns status 6, 3 or 5.
     */
    private boolean isRevGeocode;
    
    PlaceMessageController(UiEngine engine)
    {
        this.engine = engine;
    }
    
        /**
         * data[0] must be a PlaceMessageRequest. Statuses other than 6 are forwarded unchanged as
         * {info, reply}. On status 6 each per-recipient result is checked: successes are stored as
         * sent messages under the request's sender, full-mailbox failures are collected, and other
         * failures are only logged.
         */
        public void sendPlaceMsg(final int cmd, Object[] data, final UiEngine.UiCallBack callback)
        {
            Nimlog.i(this,"controller sendPlaceMsg");
    		
    		final PlaceMessageRequest reuqest = (PlaceMessageRequest)data[0];
    		engine.getSDKConnector().postRequest(reuqest, new SdkRequestListener()
    		{
    			@Override
    			public void requstStatusChanged(int status, int info, ISdkReply reply)
    			{
    				if(status == 6)
    				{
    				    ShareInformation [] sInfo =((PlaceMessageReply)reply).getPlaceMessages();
    				    ArrayList<ShareMessageRecipient> tempList = new ArrayList<ShareMessageRecipient>();
    				      // Example: results [success, "F", "I"] store one sent message and
    				      // collect one recipient, so the call ends with status 3 and {[that
    				      // recipient]}.
    				      for(int i=0;i<sInfo.length;i++)
    				      {
    				          // A NimAppException from one insert is caught here, so the remaining
    				          // results are still processed.
    				          try 
    				          {
    				              
    				              Nimlog.i(this,"send message isSuccessfull = " + sInfo[i].isSuccessfull());
    				               if(!sInfo[i].isSuccessfull())
    				               {
    				                   Nimlog.i(this,"send message error code = " + sInfo[i].getErrorCode());
    				                   Nimlog.i(this,"send message error message = " + sInfo[i].getErrorMessage());
    				                   if(FULL_FLAG.equalsIgnoreCase(sInfo[i].getErrorCode()))
    				                   {
    				                       tempList.add(sInfo[i].getRecipient());
    				                       Nimlog.i(this,"message with full error code,recipient="+sInfo[i].getRecipient().getRecipient());
    				                       
    				                   }
    				                   else if(INVALID_FLAG.equalsIgnoreCase(sInfo[i].getErrorCode()))
    				                   {
    				                       Nimlog.i(this,"message with invalid error code"+"recipient="+sInfo[i].getRecipient().getRecipient());
    				                   }
    				               }else
    				               {		
    				                   // The sender comes from the original request, not from the
    				                   // per-recipient result.
    				                   PlaceMessageRequest reuqest = (PlaceMessageRequest)data[0];
    				                   UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().insertSendPlaceMsg(reuqest.getPlaceMsgParameters().getSender(),sInfo[i]);
    				               }
    				               
    				               Nimlog.i(this,"save send message");
    				              
    				          } catch (NimAppException e) 
    				          {
    				              e.printStackTrace();
    				          }
    				        
    				      }
    				      // The two result shapes differ: the full-mailbox case passes only
    				      // {list}, while the other path passes {Integer info, reply}.
    				      if(tempList.size() > 0)
    				      {
    				          // recipients whose mailbox is full are reported back as a failure
    				          callback.onStatusChanged(cmd, 3,  new Object[]{tempList});
    				      }
    				      else{
    				          callback.onStatusChanged(cmd, status, new Object[]{new Integer(info),reply});
    				      }
    				}
    				else
    				     callback.onStatusChanged(cmd, status,  new Object[]{new Integer(info),reply});
    				
    			}
    		});
        }
        
        
        /**
         * Reports status 4 at once, then asks the GPS engine for a fix under request id 1010, the
         * same id that handleCancelRequest checks. data[0] must be a PlaceMessageRequest whose
         * message is a PlaceMessage; the fix is reverse geocoded and written into that message's
         * place before sendPlaceMsg runs.
         */
        public void sendCurrentLocationPlaceMsg(final int cmd,final Object[] data, final UiEngine.UiCallBack callback)
        {
            callback.onStatusChanged(cmd, 4, null);
            
            // Reset so that a cancel during the GPS stage goes to the GPS engine and not to
            // reverse geocoding.
            isRevGeocode = false;
            listener = callback;
            engine.getGPSEngine().getCurrentGPS(1010, "message", new IGpsObserver()
            {
                
                @Override
                public void onLocationChanged(Location location)
                {   
                    final PlaceMessageRequest pmr = (PlaceMessageRequest)data[0];
                    // These raw coordinates are kept as the fallback place if reverse geocoding
                    // does not succeed.
                    final com.jalnetec.nb.data.Location loc = new com.jalnetec.nb.data.Location();
                    loc.setType(4);
                    loc.setLatitude(location.getLatitude());
                    loc.setLongitude(location.getLongitude());
                    
                    // Set before the request so that a cancel arriving while it is outstanding
                    // goes to cancelRevGeoRequest.
                    isRevGeocode = true;
                    UiEngine.getInstance().getRevGeoController().requestRevGeocode
                    (8001, new Object[]
                            {location.getLatitude(),location.getLongitude()} ,new UiEngine.UiCallBack()
                    {
                        @Override
                        public void onStatusChanged(int cmd, int status,  Object[] result)
                        {
                  
                            PlaceMessage pMessage = (PlaceMessage)pmr.getPlaceMsgParameters().getMessage();
                            // Statuses other than 6, 3 and 5 do nothing here, so no message is
                            // sent and isRevGeocode stays true.
                            if (status == 6)
                            {
                                // result[1] holds the reply; the place is built from the geocoded
                                // location with an empty name.
                                RevGeocodeReply reply = (RevGeocodeReply)result[1];  
                                
                                com.jalnetec.nb.data.Location loc1 = reply.getLocation();
                                Place place = new Place("", loc1);
                                pMessage.setPlace(place);
                                
                                Nimlog.i(this, "controller sendCurrentLocationPlaceMsg");
                                isRevGeocode = false;
                                
                                // Sending uses command id 10000 but the original callback, so the
                                // caller receives the send result under that id instead of its own
                                // cmd.
                                sendPlaceMsg(10000, new Object[]{pmr}, callback);
                            
                            }else if(status == 3 || status == 5)
                            {
                                // reverse geocoding did not succeed, send the raw coordinates
                                Place place = new Place("", loc);
                                isRevGeocode = false;
                                pMessage.setPlace(place);
                                
                                sendPlaceMsg(10000, new Object[]{pmr}, callback);
                            }
                            
                        }
                    });
                    
                    
                }
                
                @Override
                public void onLocationError(int errorCode)
                {
                    // Error codes 1 to 4 map either to status 0 or to status 3 with an NBException
                    // reply; any other code produces no callback.
                    if (errorCode == 1)
                        callback.onStatusChanged(cmd, 0, null);
                    else if (errorCode == 2)
                        callback.onStatusChanged(cmd, 3, 
                                new Object[] {
                                    new Integer(0),
                                            new NimExceptionReply(new NBException(1001))
                                    });
                    else if (errorCode == 3)
                        callback.onStatusChanged(cmd, 3, 
                                new Object[] {
                                    new Integer(0),
                                            new NimExceptionReply(new NBException(1005))
                                    });
                    else if (errorCode == 4)
                        callback.onStatusChanged(cmd, 3, 
                                new Object[] {
                                    new Integer(0),
                                            new NimExceptionReply(new NBException(1002))
                                    });
                }
            });
            
        }
        
        
        /**
         * The result is {total received count, unread count}, both read from the database directly
         * in this call.
         */
        public void getTotalReceiveMsgCount(int cmd, Object[] data, UiEngine.UiCallBack callback)
        {
            Integer count = UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().getTotalReceivePlaceMsg();
          
            Integer unCount = UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().getUnReadPlaceMsg();
          
            callback.onStatusChanged(cmd, 6, new Object[]{count,unCount});
        }
    	
        public void getUnreadMsgCount(int cmd, Object[] data, UiEngine.UiCallBack callback)
        {
            Integer count = UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().getUnReadPlaceMsg();
            callback.onStatusChanged(cmd, 6, new Object[]{count});
        }
        
        public void getSendMsgCount(int cmd, Object[] data, UiEngine.UiCallBack callback)
        {
            Integer count = UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().getSentMessageCount();
            callback.onStatusChanged(cmd, 6, new Object[]{count});
        }
        
        /**
         * On success the result is {the count returned by deleteInbox}; any exception is reported
         * as status 3 with a null result.
         */
        public void clearInbox(int cmd, Object[] data, UiEngine.UiCallBack callback)
        {
            try
            {
            	int delCount=UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().deleteInbox();
            	callback.onStatusChanged(cmd, 1,new Object[]{delCount});
            }
            catch (Exception e)
            {
                callback.onStatusChanged(cmd, 3,null);
                e.printStackTrace();
            }
        }
        
        public void clearSentbox(int cmd, Object[] data, UiEngine.UiCallBack callback)
        {
            try
            {
            	int delCount = UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().deleteSentbox();
            	callback.onStatusChanged(cmd, 1,new Object[]{delCount});
            } 
            catch (Exception e)
            {
                callback.onStatusChanged(cmd, 3,null);
                e.printStackTrace();
            }
        }
        
        /**
         * If data[0] equals 1, data[1] is deleted from the sent box; any other value deletes it
         * from the inbox. Status 1 is reported in every case, without checking how the delete
         * went.
         */
        public void DeletePlaceMessage(int cmd, Object[] data, UiEngine.UiCallBack callback)
        {
            if(((Integer)data[0]).intValue() == 1)
            {
                 UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().deleteSentPlaceMsg((PlaceMessageDAOItem)data[1]);
            }
            else
            {
                 UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().deleteInboxPlaceMsg((PlaceMessageDAOItem)data[1]);
            }
        	 callback.onStatusChanged(cmd, 1, null);
        }
        
        public void getInboxPlaceMsg(int cmd, Object[] data, UiEngine.UiCallBack callback)
        {
            ArrayList<PlaceMessageDAOItem> list = UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().getInboxMessages();
            callback.onStatusChanged(cmd, 6, new Object[]{list});
        }
        
        public void getSentPlaceMsg(int cmd, Object[] data, UiEngine.UiCallBack callback)
        {
            ArrayList<PlaceMessageDAOItem> list = UiEngine.getInstance().getDBEngine().getPlaceMsgMgr().getSentMessages();
            callback.onStatusChanged(cmd, 6,new Object[]{list});
        }
        
        /**
         * data[0] and data[1] must be Integers and are passed to MsgDetailActivity as the "type"
         * and "position" extras; the callback is not used.
         */
        public void openMsgDetailActivity(int cmd, Object[] data, UiEngine.UiCallBack callback)
        {
            Intent i=new Intent();
            i.setClass(UiEngine.getInstance().getAppContenxt() , MsgDetailActivity.class);
            
            i.putExtra("type", ((Integer)data[0]).intValue());
            i.putExtra("position", ((Integer)data[1]).intValue());

            UiEngine.getInstance().getAppContenxt().startActivity(i);        	
        }
        
      	/**
      	 * data[0] is the message list, data[1] the index to highlight and data[2] the box type.
      	 * Places are keyed by list index, so the highlight position matches a table key.
      	 */
      	public void showMessagePOIOnMap(int cmd, Object[] data, UiEngine.UiCallBack callback)
      	{
            ArrayList<PlaceMessageDAOItem> list = (ArrayList<PlaceMessageDAOItem>)data[0];
            Hashtable<Integer, Object> table = new Hashtable<Integer, Object>();
            for(int i=0; i<list.size();i++)
            {
         	   table.put(i, list.get(i).getMessage().getPlace());
            }
            
            // The highlight is set on the cached object through readCache(key), so it is in place
            // before command 103 is handled.
            int key = UiEngine.getInstance().getCacheManager().saveCache((byte) 10, table, (short) 1);
            int position = ((Integer)data[1]).intValue();
            
            UiEngine.getInstance().getCacheManager().readCache(key).setCurrentHighLight(position);
            int box_type = (Integer)data[2];
          
        	
      		Intent i = new Intent();
      		i.putExtra("KEY_OF_CACHE", key);
      		i.putExtra("SEARCH_DETAIL_TYPE", 8);
      		i.putExtra("type", box_type);
            // The result of command 103 is ignored.
            UiEngine.getInstance().handleUiCmd(103, new Object[] {i}, new UiEngine.UiCallBack()
            {
                
                @Override
                public void onStatusChanged(int cmd, int status, Object[] result)
                {
                }
            });
      	}
        
       /**
        * Posts a request with type 3 and no parameters and relays every status change as {info,
        * reply}; only handleCancelRequest calls it.
        */
       private void cancelSendPlaceMsg(final int cmd,final Object[] data, final UiEngine.UiCallBack callback)
        {
            Nimlog.i(this,"controller cancel send msg");
            PlaceMessageRequest pmr = new PlaceMessageRequest(null);
            pmr.setRequestType(3);
            engine.getSDKConnector().postRequest(pmr, new SdkRequestListener()
            {
                
                @Override
                public void requstStatusChanged(int status, int info, ISdkReply reply)
                {
                    callback.onStatusChanged(cmd, status, new Object[]{new Integer(info), reply});
                    
                }
            });
            
        }
       
       /**
        * Box type 0 selects the inbox title and any other value the sent-box title; the type is
        * also passed on as the "type" extra.
        */
       public void OpenMessageBox(int cmd, Object[] data, UiEngine.UiCallBack callback)
        {
            int boxType = (Integer)data[0];
            
            Intent intent = new Intent();
            intent.setClass(UiEngine.getInstance().getAppContenxt() , MsgBoxActivity.class);
            int stringId = boxType==0?R.string.IDS_INBOX:R.string.IDS_SENT;
            intent.putExtra("box_title", UiEngine.getInstance().getAppContenxt().getResources().getString(stringId));
            intent.putExtra("type", boxType);
            
            UiEngine.getInstance().getAppContenxt().startActivity(intent);
        }
        
        
        /**
         * Cancels whichever stage of the current-location send is active, checked in this order:
         * GPS fix, reverse geocoding, then the SDK send. Its callback argument is ignored, and
         * results go to the stored listener.
         */
        public void handleCancelRequest(int cmd, Object[] data, UiEngine.UiCallBack callback)
        {
            if(engine.getGPSEngine().isRecieving(1010))
            {
                engine.getGPSEngine().cancel(1010);
                
                if(listener!=null)
                    listener.onStatusChanged(cmd, 0, null);
            }else if(isRevGeocode)
            {
                UiEngine.getInstance().getRevGeoController().cancelRevGeoRequest(cmd, null, listener);
            }else{
                
                cancelSendPlaceMsg(cmd, null, listener);
            }
                
        }
        
        /**
         * Deletes the sent box first, then the inbox, and reports the summed count: for example, 4
         * sent plus 7 received gives {11}. If deleteInbox throws, the sent box is already cleared
         * but only status 3 is reported.
         */
        public void clearAllMsg(int cmd, Object[] data, UiEngine.UiCallBack callback)
        {
            try
            {
                PlaceMessageMgr mgr = UiEngine.getInstance().getDBEngine().getPlaceMsgMgr();
                int accumulater = 0;
                accumulater += mgr.deleteSentbox();
                accumulater += mgr.deleteInbox();
                callback.onStatusChanged(cmd, 1,new Object[]{new Integer(accumulater)});
            } 
            catch (Exception e)
            {
                callback.onStatusChanged(cmd, 3,null);
                e.printStackTrace();
            }
        }


}
