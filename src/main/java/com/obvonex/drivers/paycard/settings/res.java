package com.obvonex.drivers.paycard.settings;

import android.content.Context;

/**
 * Поиск ресурсов по имени в пакете контекста (вместо R).
 */
public class res {

    public static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
