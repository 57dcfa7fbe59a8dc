/*
 * Adapts Manager's callbacks for a Unity-facing client, posting each one to the main thread. init
 * builds a main-looper Handler, then starts Manager with itself as the IPayClient. Each callback
 * wraps its data in a Message, with what 1 for a purchase, 2 for a listing and 3 for an error, and
 * handleMessage unpacks it into the matching UnityPayClient method. pay, consume and restore pass
 * straight through to Manager.
 */
package com.mellero.android.ppay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.List;

public class UnityManager implements IPayClient {

    /**
     * Bound to the main looper, so messages are delivered on the main thread.
     */
    public Handler handler;
    public interface UnityPayClient {
        void OnProductsListed(List<Product> products, List<String> ownedIds);
        void OnBought(String id);
        void OnError(String error);
    }
    public UnityPayClient payClient;
    public void init(Activity activity, String appID, UnityPayClient payClient, int id, boolean debug) {
        this.payClient = payClient;
        // Built before Manager.init, since the listing callback can arrive once the request
        // starts.
        handler= new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(@NonNull Message message) {
                super.handleMessage(message);
                switch (message.what)
                {
                    case 1:
                    {
                        // This payClient is the init parameter captured by the handler, not the
                        // field, so reassigning the field does not change who is called.
                        if (payClient !=null)
                        {
                            payClient.OnBought((String) message.obj);
                        }
                    }

                        break;
                    case 2:
                    {
                        if (payClient !=null)
                        {
                            // Listings use what 2 and carry both lists in one ProductListing.
                            ProductListing listing = (ProductListing) message.obj;
                            payClient.OnProductsListed(listing.products, listing.ownedIds);
                        }
                    }

                        break;
                    case 3:
                    {
                        if (payClient !=null)
                        {
                            payClient.OnError((String) message.obj);
                        }
                    }

                    break;
                    default:
                        break;
                }
            }
        };
        // Registers this object as Manager's client, so Manager's callbacks arrive here first.
        Manager.getInstance().init(activity,appID,this,id,debug);
    }
    @Override
    public void onProductsListed(List<Product> products, List<String> ownedIds) {
        Message message = Message.obtain();
        message.what = 2;
        ProductListing listing = new ProductListing();
        listing.ownedIds = ownedIds;
        listing.products = products;
        message.obj = listing;
        // Posted to the main looper, so OnProductsListed runs on the main thread.
        handler.sendMessage(message);
    }
    public void pay(String productID) {
        Manager.getInstance().pay(productID);
    }
    public void consume(String productID) {
        Manager.getInstance().consume(productID);
    }
    public void restore() {
        Manager.getInstance().tryRestore();
    }
    @Override
    public void onBought(String id) {
        Message message = Message.obtain();
        message.what = 1;
        message.obj = id;
        handler.sendMessage(message);
    }
    @Override
    public void onError(String error) {
        Message message = Message.obtain();
        message.what = 3;
        message.obj = error;
        handler.sendMessage(message);
    }

    /**
     * Lets one Message carry both lists; it is an inner class tied to this instance.
     */
    public class ProductListing
    {
        public List<Product> products;
        public List<String> ownedIds;
    }


}
