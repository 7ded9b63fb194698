/*
 * Parses a JSON string with fastjson into a generic Return envelope that callers check for status
 * before reading any data.
 */
package com.pelredor.dsexamination.control.parserjson;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pelredor.dsexamination.control.domin.Return;

public abstract class BaseParserJson {
	
	public static  <T> Return<T>parserJsonByT(String json){
		Return<T >base =  JSON.parseObject(json, new TypeReference<Return<T>>(){});
		return base;
		
	}

}
