/*
 * Builds Ethereum ABI call data from a text method signature and an argument array. encode parses
 * the parameter types out of the signature and turns decimal strings for integer parameters into
 * BigInteger. It then lets web3j's TypeDecoder build each typed value and FunctionEncoder produce
 * the hex. Any failure goes to the callback instead of escaping as an exception.
 */
package com.syverio.wallet.service.impl.util;

import com.syverio.wallet.service.api.Callback;
import com.syverio.wallet.service.util.MainThread;

import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.TypeDecoder;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.Type;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ethereum ABI call data for contract calls.
 */
public final class AbiUtil {

    /**
     * Encodes a call of methodSignature, such as "transfer(address,uint256)", with args in the
     * order of its parameters: the 4-byte selector followed by the encoded arguments, as 0x-hex.
     * A number parameter takes a BigInteger, a Number or a String that spells a decimal number
     * (hex with a 0x prefix), whatever its width.
     * A signature or argument that cannot be encoded is posted to the callback as the error, and
     * null is returned.
     */
    public static String encode(String contractAddress, String methodSignature, Object[] args, Callback<?> callback) {
        try {
            // Spaces are dropped first, so "transfer(address, uint256)" and
            // "transfer(address,uint256)" give the same selector and the same types.
            String signature = methodSignature.replace(" ", "");
            int open = signature.indexOf('(');
            // open <= 0 rejects both a missing parenthesis (-1) and an empty name such as
            // "(uint256)" (0).
            if (open <= 0 || !signature.endsWith(")")) {
                throw new IllegalArgumentException("Invalid method signature: " + methodSignature);
            }
            // For "transfer(address,uint256)", open is 8, so params is "address,uint256" and the
            // function name below is "transfer".
            String params = signature.substring(open + 1, signature.length() - 1);
            // An empty list must give zero types, because "".split(",") returns one empty string
            // and would demand one argument.
            String[] types = params.isEmpty() ? new String[0] : params.split(",");
            if (types.length != args.length) {
                throw new IllegalArgumentException("Method " + signature + " takes " + types.length
                        + " arguments, not " + args.length);
            }
            List<Type> values = new ArrayList<>();
            for (int i = 0; i < types.length; i++) {
                Object arg = args[i];
                // Only a String without 0x for an int or uint type of any width is parsed here, so
                // "1000" for uint256 becomes BigInteger 1000; "1.5" throws NumberFormatException,
                // caught below.
                if (arg instanceof String && types[i].matches("u?int\\d*") && !((String) arg).startsWith("0x")) {
                    arg = new BigInteger((String) arg);
                }
                values.add(TypeDecoder.instantiateType(types[i], arg));
            }
            // No output types are given, since only the input call data is built.
            return FunctionEncoder.encode(new Function(signature.substring(0, open), values, Collections.emptyList()));
        } catch (Exception e) {
            // This also covers a null methodSignature or args, whose NullPointerException is
            // raised above.
            MainThread.postError(callback, e);
            return null;
        }
    }

    /**
     * Private, so this class of static members is never instantiated.
     */
    private AbiUtil() {
    }
}
