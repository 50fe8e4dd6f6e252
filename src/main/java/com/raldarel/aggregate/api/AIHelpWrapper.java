/*
 * Declares the customer-service calls: init with an AIHelpInfo, show an entrance by id (optionally
 * with a welcome message), and set, reset or push user data. Factory.create always builds an
 * AIHelpWrapperImpl around the given AggregateAPI.
 */
package com.raldarel.aggregate.api;

import android.app.Application;

import com.raldarel.aggregate.api.impl.AIHelpWrapperImpl;
import com.raldarel.aggregate.api.impl.model.AIHelpInfo;

/**
 * The AIHelp customer service.
 */
public interface AIHelpWrapper {

    class Factory {
        public static AIHelpWrapper create(AggregateAPI api) {
            return new AIHelpWrapperImpl(api);
        }
    }

    void init(Application application, AIHelpInfo aiHelpInfo);

    void showWithEntranceId(String entranceId);

    void showWithApiConfig(String entranceId, String welcomeMessage);

    void setUserInfo(String userInfo);

    void resetUserInfo();

    void aihelpPush(String token);
}
