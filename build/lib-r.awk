# R class of one library package, from the app's R.txt (read first) and the library's own R.txt files:
# only the library's symbols, with the app's ids; symbols absent from the app belong to other versions.
FNR == NR { key = $2 SUBSEP $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); type[key] = $1; val[key] = v; next }
{ key = $2 SUBSEP $3; if (key in done) next; done[key] = 1
  if (!(key in val)) { missing++; next }
  if (!($2 in seen)) { seen[$2] = 1; order[++n] = $2 }
  body[$2] = body[$2] "    public static " (type[key] == "int[]" ? "int[] " : "int ") $3 " = " val[key] ";\n" }
END { print "package " pkg ";"; print "public final class R {"
  for (i = 1; i <= n; i++) { c = order[i]; print "  public static final class " c " {"; printf "%s", body[c]; print "  }" }
  print "}"; if (missing) print "lib-r.awk: " pkg ": " missing " symbols not in the app" > "/dev/stderr" }
